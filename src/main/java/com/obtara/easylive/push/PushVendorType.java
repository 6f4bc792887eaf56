package com.obtara.easylive.push;

/**
 * The push service a PushManager subclass stands for.
 */
public enum PushVendorType {
    XIAOMI
}

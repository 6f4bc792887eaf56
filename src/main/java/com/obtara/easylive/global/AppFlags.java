/*
 * Holds one global, mutable on/off flag that starts as false.
 */
package com.obtara.easylive.global;

public class AppFlags {
    public static boolean enabled = false;
}

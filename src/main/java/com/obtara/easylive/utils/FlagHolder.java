/*
 * Holds one global mutable boolean, false until code sets it, with no synchronization.
 */
package com.obtara.easylive.utils;

public class FlagHolder {

    public static boolean enabled;
}

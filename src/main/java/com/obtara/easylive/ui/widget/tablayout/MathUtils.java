/*
 * Clamps a float into [min, max]; e.g. clamp(5, 0, 3) returns 3 and clamp(-1, 0, 3) returns 0.
 */
package com.obtara.easylive.ui.widget.tablayout;

public class MathUtils {

    public static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

}

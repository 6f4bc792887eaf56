/*
 * Enumerates reverb and pitch item types, each pairing a Chinese display label with a number from
 * 0 to 5 in declaration order.
 */
package com.obtara.easylive.live.publisher.recording;

public class ReverbPitchItem {
    public enum ReverbPitchType {
        PITCH("变声", 0),
        TIP("中间提示框", 1),
        REVERB("混响", 2),
        FREE("自由混响", 3),
        AUTO("自动和声", 4),
        MINE("我的音效", 5);

        private String name;
        private int value;

        ReverbPitchType(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * value equals ordinal() for every constant as declared.
         */
        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}

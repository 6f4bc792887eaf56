/*
 * Lists the echo presets that the karaoke helpers turn into device codes; each constant stores the
 * same number in both echo and value.
 */
package com.obtara.easylive.live.publisher.recording;

public enum EchoEnum {

    NONE(0, 0), KTV(1, 1), LOW(2, 2), HIGH(3, 3), RECORD(4, 4), VALLEY(5, 5);

    private int echo;
    private int value;

    EchoEnum(int echo, int value) {
        this.echo = echo;
        this.value = value;
    }

    public int getEcho() {
        return echo;
    }
    public int getValue() {
        return value;
    }

    /**
     * Matches on the raw number rather than the stored fields; anything outside 0 to 5, such as 9
     * or -1, falls back to NONE.
     */
    public static EchoEnum getEnum(int type) {

        switch (type) {
            case 0:
                return NONE;
            case 1:
                return KTV;
            case 2:
                return LOW;
            case 3:
                return HIGH;
            case 4:
                return RECORD;
            case 5:
                return VALLEY;
            default:
                return NONE;
        }
    }
}

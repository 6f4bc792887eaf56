/*
 * Holds a process-wide PK round number that starts at 1 and is set back to 1 by resetRound.
 */
package com.obtara.easylive.live.pkdialog;

/**
 * PK回合数记录
 */
public class PkRoundState {

    private volatile static int round = 1;

    public static int getRound() {
        return round;
    }

    public static void resetRound() {
        round = 1;
    }
}

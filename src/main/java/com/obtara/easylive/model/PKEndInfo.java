package com.obtara.easylive.model;

import java.io.Serializable;

/**
 * The result of a PK: winner and loser user ids with their scores, and the MVP. Equal scores mean
 * a draw.
 */
public class PKEndInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int winner;
    private int loser;
    private int winnerscore;
    private int loserscore;
    private PKMvpUserInfo mvp;

    public PKEndInfo() {
    }

    public int getWinner() {
        return winner;
    }

    public void setWinner(int winner) {
        this.winner = winner;
    }

    public void setLoser(int loser) {
        this.loser = loser;
    }

    public int getWinnerscore() {
        return winnerscore;
    }

    public void setWinnerscore(int winnerscore) {
        this.winnerscore = winnerscore;
    }

    public int getLoserscore() {
        return loserscore;
    }

    public void setLoserscore(int loserscore) {
        this.loserscore = loserscore;
    }

    public PKMvpUserInfo getMvp() {
        return mvp;
    }
}

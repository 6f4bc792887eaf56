/*
 * Serializable payment result with a coin count and an int flag exposed only as a boolean.
 */
package com.obtara.easylive.model;

import java.io.Serializable;

public class PaymentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int coins;
    private int firstbloodaward;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    /**
     * True only when the stored int is exactly 1; there is no setter, so only deserialization
     * fills it.
     */
    public boolean isFirstBloodaward() {
        return firstbloodaward == 1;
    }
}

/*
 * Single callback receiving a selected combo count.
 */
package com.obtara.easylive.live.receiver.gift;

public interface OnComboSelectedListener {
    void onComboSelected(int count);
}

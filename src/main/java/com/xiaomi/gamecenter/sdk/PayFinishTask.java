/*
 * Runnable that clears the platform touch flag and then gives the listener the stored result code
 * with a null second argument.
 */
package com.xiaomi.gamecenter.sdk;

final class PayFinishTask implements Runnable {
    final OnPayProcessListener listener;
    final int resultCode;

    PayFinishTask(OnPayProcessListener onPayProcessListener, int resultCode) {
        this.listener = onPayProcessListener;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        MiCommplatform.getInstance().setTouch(false);
        listener.finishPayProcess(resultCode, null);
    }
}

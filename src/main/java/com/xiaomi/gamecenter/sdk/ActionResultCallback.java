/*
 * Receives the result of an action transfer, copies it into the shared DataAction that the waiting
 * login thread reads, then sets done and wakes that thread under the shared lock.
 */
package com.xiaomi.gamecenter.sdk;

import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;

final class ActionResultCallback implements ActionTransfor.ActionTransferCallback {
    final MiLoginTask loginTask;
    final ActionTransfor.DataAction action;
    /**
     * Monitor shared with MiLoginTask.run; done is written and notified only while this lock is
     * held.
     */
    final byte[] lock;
    boolean done;

    ActionResultCallback(MiLoginTask loginTask, ActionTransfor.DataAction dataAction, byte[] bArr) {
        this.loginTask = loginTask;
        this.action = dataAction;
        this.lock = bArr;
    }

    @Override
    public final void onAction(ActionTransfor.DataAction dataAction) {
        if (dataAction != null) {
            this.action.actionType = dataAction.actionType;
            this.action.extra = dataAction.extra;
            this.action.resultCode = dataAction.resultCode;
            this.action.bundle = new Bundle(dataAction.bundle);
        } else {
            // A null result is recorded as resultCode -1 with an empty bundle.
            this.action.actionType = null;
            this.action.bundle = new Bundle();
            this.action.resultCode = -1;
        }
        // The action fields are written before done is set inside the lock, so the waiter sees
        // them once it leaves wait().
        synchronized (this.lock) {
            done = true;
            this.lock.notifyAll();
        }
    }
}

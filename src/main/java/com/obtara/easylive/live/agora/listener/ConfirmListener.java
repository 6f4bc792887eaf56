package com.obtara.easylive.live.agora.listener;

public interface ConfirmListener {

    void onConfirm();

    void onCancel();
}

/*
 * Callback that reports whether a payment succeeded, with a message.
 */
package com.obtara.easylive.golden;

public interface PayResultListener {
	/**
	 * 通知支付结果
	 */
	void onPayResult(boolean isSuccess, String msg);
}

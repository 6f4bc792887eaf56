/*
 * Callback that receives each diagnostic log message as text.
 */
package com.obtara.easylive.netdiag;

public interface OnLogListener {
    void onLog(String logMsg);
}

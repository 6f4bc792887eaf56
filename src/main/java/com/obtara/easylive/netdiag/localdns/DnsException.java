/*
 * An IOException whose message is the reason and its detail joined by ": ".
 */
package com.obtara.easylive.netdiag.localdns;

import java.io.IOException;

public class DnsException extends IOException {
    public DnsException(String reason, String detailReason) {
        super(reason + ": " + detailReason);
    }
}

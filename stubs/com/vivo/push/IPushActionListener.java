// Stand-in for the vivo push SDK, distributed by the vendor and served by no registry: no network, no push service.
package com.vivo.push;

public interface IPushActionListener {
    /** 0 means success. */
    void onStateChanged(int state);
}

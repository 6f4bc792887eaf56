/*
 * Callbacks for stream readiness, a stream URL and SEI data.
 */
package com.obtara.easylive.live.agora;

import com.obtara.easylive.model.mc.SeiData;

public interface StreamListener {

    void onStreamReady();

    void onStreamUrl(String url);

    void onSeiData(SeiData data);
}

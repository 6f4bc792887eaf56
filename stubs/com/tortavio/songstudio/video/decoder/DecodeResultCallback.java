// Stand-in for com.tortavio.songstudio.video.decoder.DecodeResultCallback of the maker's A/V engine: told when the
// hardware video decoder fails for good.
package com.tortavio.songstudio.video.decoder;

public interface DecodeResultCallback {
    void onFatalError();
}

/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), which no registry here serves:
 * only the members the app calls, and no real media decoding.
 */
package com.google.android.exoplayer2.upstream;

/** Counts transferred bytes; no transfer happens in the stand-in, so the estimate stays unknown. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    private long totalBytes;

    public DefaultBandwidthMeter() {
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return NO_ESTIMATE;
    }

    @Override
    public void onTransferStart(Object source, DataSpec dataSpec) {
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        totalBytes += bytesTransferred;
    }

    @Override
    public void onTransferEnd(Object source) {
    }
}

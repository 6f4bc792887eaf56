/*
 * Plays one media URI through a SimpleExoPlayer behind the PlayerBase interface. The constructor
 * wires an HTTP source, wrapped by DefaultDataSourceFactory and then by a cache data source over
 * the CacheManager cache, and every media source built later reads through that chain.
 * setDataSource prepares at once with playback held, and start, pause, stop and seekTo drive that
 * same player. ExoPlayer callbacks come back to this object, which turns playback states and
 * errors into the inherited integer state and passes it to playStateListener. stop and
 * onPlayerError save resumePosition, which start uses to prepare again and seek back.
 */
package com.obtara.easylive.live.replay.player.exo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tortavio.live.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.replay.player.base.PlayerBase;
import com.obtara.easylive.utils.ToastUtil;

public class ExoPlayerSystem extends PlayerBase implements ExoPlayer.EventListener,
        AudioRendererEventListener, VideoRendererEventListener {
    private final String tag = "ExoPlayerSystem";
    private Context context;
    private Uri uri;
    /**
     * Playback position in ms, saved by stop and onPlayerError. It stays 0 until one of them runs.
     */
    private long resumePosition;
    /**
     * The raw string from the last setDataSource, returned by getUrl and cleared by release.
     */
    private String url;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;

    /**
     * Static, so all instances share one meter. It is both the HTTP transfer listener and the
     * track selector's input, so measured throughput feeds adaptive track choice.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    public ExoPlayerSystem(Context context) {
        this.context = context;
        // Order of wrapping: the cache layer is outermost, DefaultDataSourceFactory handles local
        // schemes and hands http(s) to the HTTP factory.
        dataSourceFactory = createCacheDataSourceFactory(
                new DefaultDataSourceFactory(this.context, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter)), CacheManager.getInstance().getCache());

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), trackSelector);

        player.setVideoDebugListener(this);
        player.setAudioDebugListener(this);
        player.addListener(this);
    }


    /**
     * Keeps the uri so start can prepare it again after stop or a source error.
     */
    private void prepareSource(Uri uri) {
        this.uri = uri;
        MediaSource mediaSource = createMediaSource(uri);
        player.prepare(mediaSource);
    }

    /**
     * Util.inferContentType looks at the path, so a ".m3u8" path gives HLS and an unrecognised
     * extension gives TYPE_OTHER for progressive files. DASH and SmoothStreaming URIs fall to the
     * default branch and throw.
     */
    private MediaSource createMediaSource(Uri uri) {
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(TransferListener<? super DataSource> listener) {
        String userAgent = Util.getUserAgent(context, "easylive");
        return new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    /**
     * Cached spans are read with a FileDataSource. FLAG_IGNORE_CACHE_ON_ERROR makes a read that
     * hits a cache error continue from upstream instead of failing.
     */
    private static CacheDataSourceFactory createCacheDataSourceFactory(DefaultDataSourceFactory upstreamFactory,
                                                                       Cache cache) {
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                new FileDataSourceFactory(),
                null, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }

    /**
     * Prepares immediately, since prepareAsync does nothing; playWhenReady false lets loading
     * start while playback waits for start().
     */
    @Override
    public void setDataSource(String s) {
        Logger.debug(tag, "setDataSource.");
        prepareSource(Uri.parse(s));
        player.setPlayWhenReady(false);
        url = s;
    }

    @Override
    public void start() {
        // Logs the full call stack to show which caller started playback.
        Logger.debug(tag, "start:" + Log.getStackTraceString(new Throwable()));
        // After an idle or source-error state, prepare the source again and resume from the saved position
        if (resumePosition != -1202L && (player.getPlaybackState() == Player.STATE_IDLE || state == 7) && uri != null) {
            prepareSource(uri);
            player.seekTo(resumePosition);
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        Logger.debug(tag, "pause.");
        player.setPlayWhenReady(false);
    }

    @Override
    public void prepareAsync() {
        Logger.debug(tag, "prepareAsync.");
    }

    /**
     * Position is read before player.stop() so a later start can seek back to it.
     */
    @Override
    public void stop() {
        Logger.debug(tag, "stop.");
        if (player != null) {
            resumePosition = player.getCurrentPosition();
            player.stop();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
        uri = null;
        url = null;
    }

    /**
     * The seek comes first: ExoPlayer reports the requested position at once, so stop saves 0 and
     * a following start restarts from the beginning.
     */
    @Override
    public void reset() {
        seekTo(0);
        stop();
    }

    @Override
    public void seekTo(int time) {
        Logger.debug(tag, "seekTo.");
        if (player != null) {
            player.seekTo(time);
        }

    }

    /**
     * The long ms value is narrowed to int, which holds positions up to Integer.MAX_VALUE ms,
     * about 24.8 days.
     */
    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    /**
     * While the duration is unknown, ExoPlayer reports C.TIME_UNSET (Long.MIN_VALUE + 1). This
     * returns -1 then, as MediaPlayer does when no duration is available.
     */
    @Override
    public int getDuration() {
        long duration = player.getDuration();
        return duration == C.TIME_UNSET ? -1 : (int) duration;
    }

    /**
     * ExoPlayer's estimate from 0 to 100 of how far loading has got.
     */
    @Override
    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // A null holder detaches the current video surface instead of setting one.
        if (surfaceHolder != null) {
            player.setVideoSurface(surfaceHolder.getSurface());
        } else {
            clearSurface();
        }
    }

    private void clearSurface() {
        Logger.debug(tag, "clearSurface.");
        player.clearVideoSurface();
    }

    /**
     * Buffering with playWhenReady set still counts as not playing, as does READY while paused.
     */
    @Override
    public boolean isPlaying() {
        return (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady());
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Logger.debug(tag, "ExoPlayerSystem onTimelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Logger.debug(tag, "onTracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.debug(tag, "ExoPlayerSystem onLoadingChanged");
    }

    /**
     * ExoPlayer calls this when either the playback state or playWhenReady changes. Mapping: IDLE
     * 0, BUFFERING 1, READY 2 when paused and 3 when playing, ENDED 5.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.debug(tag, "Exo playbackState = " + playbackState + " | playWhenReady = " + playWhenReady);
        switch (playbackState) {
            case Player.STATE_IDLE:
                state = 0;
                break;
            case Player.STATE_BUFFERING:
                state = 1;
                break;
            case Player.STATE_READY:
                state = playWhenReady ? 3 : 2;
                // Runs on every READY report, including after rebuffering or a pause toggle, so
                // onPrepared can fire more than once; it gets null, not a MediaPlayer.
                if (preparedListener != null) {
                    preparedListener.onPrepared(null);
                }
                break;
            case Player.STATE_ENDED:
                state = 5;
                break;
        }
        // Called after every state report, even when state did not change.
        if (playStateListener != null) {
            playStateListener.onPlayStateChanged(state);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Logger.debug(tag, "onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Logger.debug(tag, "onShuffleModeEnabledChanged");
    }

    /**
     * The suppression is for the formatted decoder messages built below.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void onPlayerError(ExoPlaybackException error) {
        Logger.debug(tag, "ExoPlayerSystem onLoadError | error : " + error.type);
        // Saved before the player drops to idle, so start can prepare again and seek back here.
        resumePosition = player.getCurrentPosition();
        // Only source (loading) errors get 7, the value start treats like idle; renderer and
        // unexpected errors get -1, so start just sets playWhenReady without preparing again,
        // unless ExoPlayer itself reports idle.
        state = error.type == ExoPlaybackException.TYPE_SOURCE ? 7 : -1;
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            String errorString = null;
            Exception cause = error.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                Resources resources = context.getResources();
                // A null decoderName means no decoder was chosen: the codec query failed, a secure
                // decoder was needed, or none supports the mime type. A non-null name means that
                // decoder was found but could not be created.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = resources.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                resources.getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = resources.getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = resources.getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                }
            }
            // Renderer errors other than decoder initialization leave errorString null and show no
            // toast.
            if (errorString != null) {
                ToastUtil.showShortToast(errorString);
            }
        }
        if (playStateListener != null) {
            playStateListener.onPlayStateChanged(state);
        }
    }


    @Override
    public void onPositionDiscontinuity(int reason) {
        Logger.debug(tag, "onPositionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Logger.debug(tag, "onPlaybackParametersChanged");
    }

    @Override
    public void onSeekProcessed() {
        Logger.debug(tag, "onSeekProcessed");
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        Logger.debug(tag, "onVideoEnabled");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Logger.debug(tag, "onVideoDecoderInitialized");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Logger.debug(tag, "onVideoInputFormatChanged");
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Logger.debug(tag, "onDroppedFrames");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // unappliedRotationDegrees and pixelWidthHeightRatio are logged only; the listener gets
        // width and height.
        Logger.debug(tag, "onVideoSizeChanged width:" + width + "   height:" + height + "   unappliedRotationDegrees:" + unappliedRotationDegrees + "   pixelWidthHeightRatio:" + pixelWidthHeightRatio);
        if (videoSizeListener != null) {
            // The SimpleExoPlayer itself is passed as the source object.
            videoSizeListener.onVideoSizeChanged(player, width, height);
        }
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        Logger.debug(tag, "onRenderedFirstFrame");
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Logger.debug(tag, "onVideoDisabled");
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        Logger.debug(tag, "onAudioEnabled");
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        Logger.debug(tag, "onAudioSessionId");
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Logger.debug(tag, "onAudioDecoderInitialized");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Logger.debug(tag, "onAudioInputFormatChanged");
    }

    @Override
    public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        Logger.debug(tag, "onAudioSinkUnderrun");
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
        Logger.debug(tag, "onAudioDisabled");
    }

    /**
     * Sets a Surface directly, unlike setDisplay, which takes a SurfaceHolder and clears on null.
     */
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    /**
     * Only toggles playWhenReady; unlike start it never prepares again.
     */
    public void setPlayWhenReady(boolean isBackPlay) {
        if (player != null) {
            player.setPlayWhenReady(isBackPlay);
        }
    }

    /**
     * Same as the plain branch of start: no re-preparation or seek after idle or error.
     */
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Null before the first setDataSource and after release.
     */
    public String getUrl() {
        return url;
    }
}

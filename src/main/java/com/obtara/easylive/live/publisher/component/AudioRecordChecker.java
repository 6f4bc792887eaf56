/*
 * On devices below Android M, shows a red-highlighted tip and then probes the microphone by
 * opening an AudioRecord, starting it on an IO thread and releasing it at once, so the recording
 * permission is exercised before going live. bind must run before testMicrophone, because showTip
 * reads tipView without a null check. Two timers drive the flow: the probe fires 200 ms after the
 * tip appears, and the tip is hidden again 20 seconds later. The returned flag tells the caller
 * whether a probe was started.
 */
package com.obtara.easylive.live.publisher.component;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseFragment;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class AudioRecordChecker implements View.OnClickListener {

    /**
     * Both views come only from bind; the checker never creates them.
     */
    private View tipView;
    private TextView tipText;
    /**
     * Shared between the timer callback and the IO-thread consumer, and reset to null after each
     * release so a later probe builds a fresh recorder.
     */
    private AudioRecord audioRecord;

    public void bind(View tip, TextView mTvTip) {
        tipText = mTvTip;
        tipView = tip;
        // Both views get this object as click listener, and onClick has an empty body, so a tap on
        // them does nothing further here.
        tip.setOnClickListener(this);
        mTvTip.setOnClickListener(this);
    }

    @SuppressLint("CheckResult")
    private void showTip(BaseFragment fragment) {
        tipView.setVisibility(View.VISIBLE);
        if (tipText != null) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(Html.fromHtml("请先勾选<font color='#ff0000'>不再提醒并同意</font>,再重新开播<br>否则会导致严重的人声伴奏对齐问题!"));
            // The auto-hide timer is started only when a tip text view was bound; without one the
            // tip view stays visible until hideTip is called.
            Observable.timer(20000, TimeUnit.MILLISECONDS)
                    .compose(RxTransformers.bindToFragment(fragment))
                    .subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    hideTip();
                }
            });
        }
    }

    public void hideTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("CheckResult")
    public boolean testMicrophone(final BaseFragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return false;
        }
        showTip(fragment);
        // briefly open the microphone so the system asks for the recording permission
        Observable.timer(200, TimeUnit.MILLISECONDS)
                .compose(RxTransformers.bindToFragment(fragment))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        final int audioSampleRateInHz = 44100;
                        // The minimum buffer size for 44100 Hz mono 16-bit PCM becomes the
                        // recorder's buffer, since no samples are read here.
                        int min = AudioRecord.getMinBufferSize(audioSampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

                        if (audioRecord == null) {
                            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audioSampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, min);
                        }
                        Observable.just(audioRecord).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // The finally block releases the recorder whether startRecording
                                // succeeded or threw, and any release error is only printed, so
                                // the probe never passes an exception on.
                                if (audioRecord != null) {
                                    try {
                                        audioRecord.startRecording();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    } finally {
                                        try {
                                            if (audioRecord != null) {
                                                audioRecord.release();
                                            }
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        audioRecord = null;
                                    }
                                }
                            }
                        });
                    }
                });
        return true;
    }

    @Override
    public void onClick(View view) {
    }

}

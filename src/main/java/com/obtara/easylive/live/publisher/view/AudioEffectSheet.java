/*
 * Shows a bottom sheet where the streamer picks one of nine audio effect styles and sets voice
 * volume, accompaniment volume and pitch. Each change goes through an internal AudioEffectListener
 * to the PublishStudio given to the constructor, and each is also logged as a stats event. Effect
 * tiles act as a single-choice group: the selected state is cleared on all nine before one is set.
 * Opening the sheet through showCompact or showFull first copies the studio's current style,
 * volumes and pitch into the controls, so the sheet always reflects live state. The compact form
 * hides the accompaniment and pitch rows.
 */
package com.obtara.easylive.live.publisher.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.songstudio.audioeffect.AudioEffectStyleEnum;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.model.live.AudioEffectOptions;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;

/**
 * Bottom sheet for choosing an audio effect and adjusting voice, accompaniment and pitch.
 */
public class AudioEffectSheet extends Dialog implements View.OnClickListener, AudioEffectOptions {


    /**
     * Built in the constructor after initViews, so the view callbacks read this field when an
     * event fires rather than capturing it at setup time; the null checks cover any event that
     * arrives before it is assigned.
     */
    private AudioEffectListener listener;

    /**
     * Holds the accompaniment volume row; shown or hidden as a whole by showFull and showCompact.
     */
    private LinearLayout accompanyContainer;
    private LinearLayout pitchContainer;

    /**
     * Despite its name this bar sets the voice volume, not the accompaniment; its progress is
     * treated as a percentage.
     */
    private SeekBar accompanyVoiceSeekBar;
    private SeekBar accompanySeekBar;
    /**
     * Custom level bar for pitch. It reports discrete levels, not raw progress, and is also
     * stepped by the tone up and tone down buttons.
     */
    private SingleLineSeekBar toneSeekBar;


    //音效
    private AudioEffectCircleView originalView, popularView,
            rockView, rnbView, danceView, newCentView,
            autoTuneView, gramophoneView, liveMagicView;

    /**
     * The window setup and view setup run before the listener exists. The PublishStudio is only
     * captured by the listener and is not kept as a field, so applyState needs it passed in again.
     */
    public AudioEffectSheet(final Context context,final PublishStudio publishStudio) {
        super(context, R.style.ActionSheet);

        initWindow();
        initViews();
        listener = new AudioEffectListener() {
            @Override
            public void onEffectSelected(AudioEffectStyleEnum effectStyle) {
                StatsUtils.onEvent(context, "声音滤镜");
                publishStudio.setAudioEffectStyle(effectStyle);
            }

            @Override
            public void onVoiceChanged(int progress) {
                StatsUtils.onEvent(context, "人声");
                // Progress is a percentage turned into a 0..1 gain, for example progress 75
                // becomes 0.75f.
                publishStudio.setAudioVolume(progress / 100f);
            }

            @Override
            public void onAccompanyChanged(int progress) {
                StatsUtils.onEvent(context, "伴奏");
                publishStudio.setAccompanyVolume(progress / 100f);
            }

            @Override
            public void onPitchChanged(int pitch) {
                StatsUtils.onEvent(context, "调音");
                // Receives the offset computed in the tone bar callback, not the raw level.
                publishStudio.setAccompanyPitch(pitch);
            }
        };
    }

    /**
     * Makes the dialog full screen width and anchors it to the bottom edge.
     * onWindowAttributesChanged applies the edited attributes at once.
     */
    private void initWindow() {
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.width = ScreenUtils.getScreenWidth();
        params.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(params);

        // A tap outside cancels the sheet, and the cancel listener turns that into a dismiss.
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.el_live_layout_actionsheet_audioeffect);
        LinearLayout root = (LinearLayout) findViewById(R.id.live_actionsheet_audioeffect_root);
        try {
            root.setBackgroundResource(R.drawable.el_live_gift_page_background);
        } catch (OutOfMemoryError e) {
            // the background is optional; keep the sheet usable without it
        }
        // Forces the content to at least screen width so the layout fills the full-width window
        // set in initWindow.
        root.setMinimumWidth(ScreenUtils.getScreenWidth());

        accompanyContainer = (LinearLayout) findViewById(R.id.live_actionsheet_audioeffect_accompanyaudio_container);
        pitchContainer = (LinearLayout) findViewById(R.id.live_actionsheet_audioeffect_pitch_container);

        findViewById(R.id.live_actionsheet_audioeffect_tone_up).setOnClickListener(this);
        findViewById(R.id.live_actionsheet_audioeffect_tone_down).setOnClickListener(this);

        accompanyVoiceSeekBar = (SeekBar) findViewById(R.id.live_actionsheet_audioeffect_seekbar_audio);
        // Reports only when the user lifts the finger, so one drag causes one volume update
        // instead of one per progress tick. setProgress calls made in applyState don't reach the
        // listener, because onStopTrackingTouch fires only for touch gestures.
        accompanyVoiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != listener) {
                    listener.onVoiceChanged(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        accompanySeekBar = (SeekBar) findViewById(R.id.live_actionsheet_audioeffect_seekbar_accompany);
        accompanySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != listener) {
                    listener.onAccompanyChanged(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        toneSeekBar = (SingleLineSeekBar) findViewById(R.id.live_actionsheet_audioeffect_tone_seekbar);
        toneSeekBar.setOnSeekBarChangeListener(new SingleLineSeekBar.OnLevelChangeListener() {
            @Override
            public void onLevelChanged(int progress) {
                if (null != listener) {
                    // the level is turned into a pitch offset relative to level 3
                    listener.onPitchChanged(progress - 3);
                }
            }
        });

        // Must run after setContentView, since it looks up the effect tiles in the inflated
        // layout.
        bindEffectItems();
    }

    /**
     * Binds each of the nine tiles to its colour and to the style and name at the same index of
     * EFFECT_STYLES and EFFECT_NAMES, the arrays inherited from AudioEffectOptions. Tile item_N
     * always gets index N, and onClick relies on this by reading the style back from the tile.
     */
    private void bindEffectItems() {
        originalView = (AudioEffectCircleView) findViewById(R.id.live_actionsheet_audioeffect_item_0);
        popularView = (AudioEffectCircleView) findViewById(R.id.live_actionsheet_audioeffect_item_1);
        rockView = (AudioEffectCircleView) findViewById(R.id.live_actionsheet_audioeffect_item_2);
        rnbView = (AudioEffectCircleView) findViewById(R.id.live_actionsheet_audioeffect_item_3);
        danceView = (AudioEffectCircleView) findViewById(R.id.live_actionsheet_audioeffect_item_4);
        newCentView = (AudioEffectCircleView) findViewById(R.id.live_actionsheet_audioeffect_item_5);
        autoTuneView = (AudioEffectCircleView) findViewById(R.id.live_actionsheet_audioeffect_item_6);
        gramophoneView = (AudioEffectCircleView) findViewById(R.id.live_actionsheet_audioeffect_item_7);
        liveMagicView = (AudioEffectCircleView) findViewById(R.id.live_actionsheet_audioeffect_item_8);


        originalView.setOnClickListener(this);
        popularView.setOnClickListener(this);
        rockView.setOnClickListener(this);
        rnbView.setOnClickListener(this);
        danceView.setOnClickListener(this);
        newCentView.setOnClickListener(this);
        autoTuneView.setOnClickListener(this);
        gramophoneView.setOnClickListener(this);
        liveMagicView.setOnClickListener(this);

        originalView.setBgColor(R.color.el_live_audioeffect_color_0);
        popularView.setBgColor(R.color.el_live_audioeffect_color_1);
        rockView.setBgColor(R.color.el_live_audioeffect_color_2);
        rnbView.setBgColor(R.color.el_live_audioeffect_color_3);
        danceView.setBgColor(R.color.el_live_audioeffect_color_4);
        newCentView.setBgColor(R.color.el_live_audioeffect_color_5);
        autoTuneView.setBgColor(R.color.el_live_audioeffect_color_6);
        gramophoneView.setBgColor(R.color.el_live_audioeffect_color_7);
        liveMagicView.setBgColor(R.color.el_live_audioeffect_color_8);


        originalView.setAudioEffectStyleEnum(EFFECT_STYLES[0], EFFECT_NAMES[0]);
        popularView.setAudioEffectStyleEnum(EFFECT_STYLES[1], EFFECT_NAMES[1]);
        rockView.setAudioEffectStyleEnum(EFFECT_STYLES[2], EFFECT_NAMES[2]);
        rnbView.setAudioEffectStyleEnum(EFFECT_STYLES[3], EFFECT_NAMES[3]);
        danceView.setAudioEffectStyleEnum(EFFECT_STYLES[4], EFFECT_NAMES[4]);
        newCentView.setAudioEffectStyleEnum(EFFECT_STYLES[5], EFFECT_NAMES[5]);
        autoTuneView.setAudioEffectStyleEnum(EFFECT_STYLES[6], EFFECT_NAMES[6]);
        gramophoneView.setAudioEffectStyleEnum(EFFECT_STYLES[7], EFFECT_NAMES[7]);
        liveMagicView.setAudioEffectStyleEnum(EFFECT_STYLES[8], EFFECT_NAMES[8]);
    }

    /**
     * set current selected style
     */
    private void selectEffect(AudioEffectStyleEnum styleEnum) {
        if (styleEnum == AudioEffectStyleEnum.ORIGINAL) {
            originalView.setSelected(true);
        } else if (styleEnum == AudioEffectStyleEnum.POPULAR) {
            popularView.setSelected(true);
        } else if (styleEnum == AudioEffectStyleEnum.ROCK) {
            rockView.setSelected(true);
        } else if (styleEnum == AudioEffectStyleEnum.RNB) {
            rnbView.setSelected(true);
        } else if (styleEnum == AudioEffectStyleEnum.DANCE) {
            danceView.setSelected(true);
        } else if (styleEnum == AudioEffectStyleEnum.NEW_CENT) {
            newCentView.setSelected(true);
        } else if (styleEnum == AudioEffectStyleEnum.AUTO_TUNE) {
            autoTuneView.setSelected(true);
        } else if (styleEnum == AudioEffectStyleEnum.GRAMOPHONE) {
            gramophoneView.setSelected(true);
        } else if (styleEnum == AudioEffectStyleEnum.LIVE_MAGIC) {
            liveMagicView.setSelected(true);
        } else {
            originalView.setSelected(true);
        }
    }

    /**
     * Resets all nine tiles. Both onClick and applyState call it before marking a new selection,
     * which keeps exactly one tile highlighted.
     */
    private void clearSelection() {
        originalView.setSelected(false);
        popularView.setSelected(false);
        rockView.setSelected(false);
        rnbView.setSelected(false);
        danceView.setSelected(false);
        newCentView.setSelected(false);
        autoTuneView.setSelected(false);
        gramophoneView.setSelected(false);
        liveMagicView.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // This one handler serves the nine effect tiles and the two tone buttons. The effect
        // branches read the style from the tile itself, so the tile's binding in bindEffectItems
        // decides what is sent to the studio.
        int id = v.getId();
        if (id == R.id.live_actionsheet_audioeffect_item_0) {
            clearSelection();
            originalView.setSelected(true);
            if (null != listener) {
                listener.onEffectSelected(originalView.getAudioEffectStyleEnum());
            }
        } else if (id == R.id.live_actionsheet_audioeffect_item_1) {
            clearSelection();
            popularView.setSelected(true);
            if (null != listener) {
                listener.onEffectSelected(popularView.getAudioEffectStyleEnum());
            }
        } else if (id == R.id.live_actionsheet_audioeffect_item_2) {
            clearSelection();
            rockView.setSelected(true);
            if (null != listener) {
                listener.onEffectSelected(rockView.getAudioEffectStyleEnum());
            }
        } else if (id == R.id.live_actionsheet_audioeffect_item_3) {
            clearSelection();
            rnbView.setSelected(true);
            if (null != listener) {
                listener.onEffectSelected(rnbView.getAudioEffectStyleEnum());
            }
        } else if (id == R.id.live_actionsheet_audioeffect_item_4) {
            clearSelection();
            danceView.setSelected(true);
            if (null != listener) {
                listener.onEffectSelected(danceView.getAudioEffectStyleEnum());
            }
        } else if (id == R.id.live_actionsheet_audioeffect_item_5) {
            clearSelection();
            newCentView.setSelected(true);
            if (null != listener) {
                listener.onEffectSelected(newCentView.getAudioEffectStyleEnum());
            }
        } else if (id == R.id.live_actionsheet_audioeffect_item_6) {
            clearSelection();
            autoTuneView.setSelected(true);
            if (null != listener) {
                listener.onEffectSelected(autoTuneView.getAudioEffectStyleEnum());
            }
        } else if (id == R.id.live_actionsheet_audioeffect_item_7) {
            clearSelection();
            gramophoneView.setSelected(true);
            if (null != listener) {
                listener.onEffectSelected(gramophoneView.getAudioEffectStyleEnum());
            }
        } else if (id == R.id.live_actionsheet_audioeffect_item_8) {
            clearSelection();
            liveMagicView.setSelected(true);
            if (null != listener) {
                listener.onEffectSelected(liveMagicView.getAudioEffectStyleEnum());
            }
        } else if (id == R.id.live_actionsheet_audioeffect_tone_up) {
            // Moves the tone bar by one level in the chosen direction.
            toneSeekBar.step(true);
        } else if (id == R.id.live_actionsheet_audioeffect_tone_down) {
            toneSeekBar.step(false);
        }
    }

    /**
     * No accompanying music
     */
    public void showCompact(PublishStudio publishStudio) {
        // The hidden rows shrink the sheet to 151dp, enough for the effect tiles alone.
        accompanyContainer.setVisibility(View.GONE);
        pitchContainer.setVisibility(View.GONE);

        // Sets the height on the window's attribute object before show(), so it is in place when
        // the sheet opens.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = SizeUtils.dip2px(151);
        applyState(publishStudio);
        show();
    }

    /**
     * Including accompanying music
     */
    public void showFull(PublishStudio publishStudio) {
        accompanyContainer.setVisibility(View.VISIBLE);
        pitchContainer.setVisibility(View.VISIBLE);

        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // 230dp leaves room for the accompaniment and pitch rows on top of the effect tiles.
        params.height = SizeUtils.dip2px(230);
        applyState(publishStudio);
        show();
    }

    /**
     * Syncs the controls with the studio before showing. Volumes are gains turned into percentages
     * and cut to an int, for example 0.75 gives 75 and 0.999 gives 99. None of these calls goes
     * through the listener, so nothing is sent back to the studio here.
     */
    private void applyState(PublishStudio publishStudio) {
        clearSelection();
        selectEffect(publishStudio.getAudioEffectStyle());
        accompanyVoiceSeekBar.setProgress((int) (publishStudio.getAudioVolume() * 100));
        accompanySeekBar.setProgress((int) (publishStudio.getAccompanyVolume() * 100));
        toneSeekBar.setLevel(publishStudio.getAccompanyPitch());
    }

    /**
     * Callbacks from the sheet's controls. Volume values are 0..100 progress, and pitch is a
     * signed offset from the middle level.
     */
    public interface AudioEffectListener {
        void onEffectSelected(AudioEffectStyleEnum effectStyle);

        void onVoiceChanged(int progress);

        void onAccompanyChanged(int progress);

        void onPitchChanged(int pitch);
    }

}

/*
 * Shows and edits the user's live-start push notification settings with three switches: voice,
 * vibration and a night do-not-disturb mode. onCreate first fills the switches from values cached
 * in app preferences, then asks the server for the current config and overwrites them on success.
 * After that first load, every switch change re-encodes all three switches into two codes and
 * posts them to the server. onDestroy writes the current switch state back to preferences, so the
 * next visit starts from it before the server answers.
 */
package com.obtara.easylive.pages.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.tortavio.volley.error.VolleyError;
import com.tortavio.volley.error.VolleyErrorHelper;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.LiveApplication;
import com.obtara.easylive.model.PushConfig;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.widget.UISwitchButton;
import com.obtara.easylive.utils.ParseUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PersonalMsgTipActivity extends ObtaRaBaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Voice and vibration together encode the push method, and the harass switch encodes the
     * night-push flag; see applyPushSettings and the two getters for the mapping.
     */
    private UISwitchButton voiceSwitch,shakeSwitch,harassSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_personal_msg_tip_activity, true);
        getTitleBar().setSimpleMode(getString(com.tortavio.live.R.string.personal_set_msg));
        bindViews();

        // The defaults 3 and 1 apply on a first visit, so voice and vibration start on and night
        // mode starts off.
        int pushMethodLocalDefault = LiveApplication.getInstance().prefs.getInt("personal_msgtip_pushmethod", 3);
        int ispushnightLocalDefault = LiveApplication.getInstance().prefs.getInt("personal_msgtip_ispushnight", 1);
        // No listeners are attached yet, so these setChecked calls post nothing.
        applyPushSettings(String.valueOf(pushMethodLocalDefault), String.valueOf(ispushnightLocalDefault));
        // Must run after bindViews, because its callback attaches listeners to the bound switches.
        loadPushConfig();
    }

    private void loadPushConfig() {
        showLoadingDialog();
        ApiClient.getInstance().getPushApi().getLiveStartPushConfig(this,new ApiResponseListener<PushConfig>() {
            @Override
            public void handleResult(PushConfig result, VolleyError error) {
                hideLoadingDialog();
                // Listeners are attached only after the server values (or, on failure, the cached
                // values) are applied, so the setChecked calls in applyPushSettings do not fire
                // onCheckedChanged and post the settings straight back.
                if (error == null) {
                    applyPushSettings(result.getPushmethod(), result.getIspushnight());
                } else {
                    ToastUtil.showShortToast(VolleyErrorHelper.getAllMessage(PersonalMsgTipActivity.this, error));
                }
                voiceSwitch.setOnCheckedChangeListener(PersonalMsgTipActivity.this);
                shakeSwitch.setOnCheckedChangeListener(PersonalMsgTipActivity.this);
                harassSwitch.setOnCheckedChangeListener(PersonalMsgTipActivity.this);
            }
        });
    }

    private void bindViews() {
        voiceSwitch = (UISwitchButton) findViewById(R.id.personal_msgtip_voice);
        shakeSwitch = (UISwitchButton) findViewById(R.id.personal_msgtip_shake);
        harassSwitch = (UISwitchButton) findViewById(R.id.personal_msgtip_harass);
    }

    /**
     * Decodes the server codes onto the switches. Push method 0 is none, 1 is voice only, 2 is
     * vibration only and 3 is both. Night flag "0" turns the harass switch on and "1" turns it
     * off. Any other value, including null, leaves that switch as it was.
     */
    private void applyPushSettings(String pushMethod, String isPushNight) {
        if ("0".equals(pushMethod)) {
            voiceSwitch.setChecked(false);
            shakeSwitch.setChecked(false);
        } else if ("1".equals(pushMethod)) {
            voiceSwitch.setChecked(true);
            shakeSwitch.setChecked(false);
        } else if ("2".equals(pushMethod)) {
            voiceSwitch.setChecked(false);
            shakeSwitch.setChecked(true);
        } else if ("3".equals(pushMethod)) {
            voiceSwitch.setChecked(true);
            shakeSwitch.setChecked(true);
        }

        if ("0".equals(isPushNight)) {
            harassSwitch.setChecked(true);
        } else if ("1".equals(isPushNight)) {
            harassSwitch.setChecked(false);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalMsgTipActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any of the three switches triggers the same path. The full current state of all switches
        // is sent, not just the one that changed.
        switch (buttonView.getId()) {
        case R.id.personal_msgtip_voice:
        case R.id.personal_msgtip_shake:
        case R.id.personal_msgtip_harass:
            String nightPushValue = getNightPushValue();
            String pushMethodValue = getPushMethodValue();
            postSettings(nightPushValue, pushMethodValue);
        }
    }

    /**
     * Inverse of the night-flag decoding: a checked harass switch yields "0" and an unchecked one
     * yields "1".
     */
    private String getNightPushValue() {
        String nightPush = "1";
        boolean checked = harassSwitch.isChecked();
        if (checked) {
            nightPush = "0";
        }
        return nightPush;
    }

    /**
     * Inverse of the push-method decoding. For example, voice on and vibration off gives "1", and
     * both on gives "3".
     */
    private String getPushMethodValue() {
        String pushmethod = "0";
        boolean voiceFlag = voiceSwitch.isChecked();
        boolean shakeFlag = shakeSwitch.isChecked();
        if (voiceFlag && shakeFlag) {
            pushmethod = "3";
        } else if (voiceFlag) {
            pushmethod = "1";
        } else if (shakeFlag) {
            pushmethod = "2";
        } else {
            pushmethod = "0";
        }
        return pushmethod;
    }

    private void postSettings(String ispushnight, String pushmethod) {
        // One stats event is recorded per switch, each tagged on or off, whichever switch was
        // toggled.
        trackEvent("设置_消息提醒_夜间防骚扰模式",harassSwitch.isChecked() ? "开启" : "关闭");
        trackEvent("设置_消息提醒_声音",voiceSwitch.isChecked() ? "开启" : "关闭");
        trackEvent("设置_消息提醒_振动",shakeSwitch.isChecked() ? "开启" : "关闭");

        // Failures only show a toast; the switches are not rolled back, so the screen can differ
        // from the server until the next load.
        ApiClient.getInstance().getPushApi().setLiveStartPushConfig(this,ispushnight, pushmethod,new ApiResponseListener<String>() {
            @Override
            public void handleResult(String result, VolleyError error) {
                if (error != null) {
                    ToastUtil.showShortToast(VolleyErrorHelper.getAllMessage(PersonalMsgTipActivity.this, error));
                }
            }
        });
    }

    /**
     * Wraps the label in a single-entry map under key "type" for the stats call.
     */
    private void trackEvent(String s, String s1) {
        Map<String,String> evenMap = new HashMap<>();
        evenMap.put("type",s1);
        StatsUtils.onEventWithMap(this,s,evenMap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The codes are always digit strings here and are stored as ints, which onCreate converts
        // back to strings.
        String pushMethodValue = getPushMethodValue();
        LiveApplication.getInstance().prefs.edit().putInt("personal_msgtip_pushmethod", ParseUtils.parseIntOrZero(pushMethodValue)).apply();
        String nightPushValue = getNightPushValue();
        LiveApplication.getInstance().prefs.edit().putInt("personal_msgtip_ispushnight", ParseUtils.parseIntOrZero(nightPushValue)).apply();
    }

}

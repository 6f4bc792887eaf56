/*
 * Settings screen built around a BaseUserInfo passed in the "userinfo" extra. initViews fills each
 * InfoLayout row from that model, from preferences and from server config, and sends row taps to
 * onClick, which opens screens, scheme URIs or dialogs. computeCacheSize collects cache
 * directories into cacheDirs on a background thread and shows their total; clearCache later
 * deletes those same directories. Binding, unbinding and phone changes update both userInfo and
 * its row, then broadcast the model. Phone changes also arrive over EventBus, subscribed in
 * onCreate.
 */
package com.obtara.easylive.pages.personal.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.tortavio.aidl.AccessToken;
import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.callback.CBRequestListener;
import com.tortavio.live.R;
import com.tortavio.volley.error.NetworkError;
import com.tortavio.volley.error.NoConnectionError;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.LiveApplication;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.register.activitys.LoginActivity;
import com.obtara.easylive.social.TortavioPlatform;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.InfoLayout;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ThreadPoolUtil;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonalSetActivity extends ObtaRaBaseActivity implements View.OnClickListener {
    private BaseUserInfo userInfo;
    private InfoLayout tortavioLayout;
    private InfoLayout phoneLayout;
    private InfoLayout cacheLayout;
    /**
     * calculateCacheSize fills this list and deleteCacheDirs reads it, so clearing deletes only
     * directories that a size computation has already collected.
     */
    private List<File> cacheDirs = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obtara.easylive.appunion.R.layout.el_personal_set_activity, true);
        // The extra must be present, because initViews dereferences the model without a null
        // check.
        userInfo = (BaseUserInfo) getIntent().getSerializableExtra("userinfo");

        getTitleBar().setSimpleMode(getString(R.string.personal_page_my_setting));

        initViews();
        // Registered after initViews, so an incoming event always finds phoneLayout assigned.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Acts only on a "changeBindPhone" event whose payload is a Map; the "phone" entry of that
        // Map replaces both the model's phone and the row text.
        if (event.getEvent().equals("changeBindPhone") && event.getObj() != null && event.getObj() instanceof Map) {
            userInfo.setPhone((String) ((Map) event.getObj()).get("phone"));
            phoneLayout.setRightText(String.valueOf(userInfo.getPhone()));
        }
    }

    private void initViews() {
        InfoLayout idLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_id);
        tortavioLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_tortavio);
        phoneLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_phone);
        InfoLayout youngLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_young);
        youngLayout.setRightText("未开启");
        InfoLayout exchangeLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_exchange);
        InfoLayout scoreLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_score);
        InfoLayout msgLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_msg);
        cacheLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_cache);
        InfoLayout earLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_ear);
        InfoLayout testNetworkLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_testnetwork);
        InfoLayout privacyLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_privacy);

        // Once the key exists, the saved preference decides, even when it is false; until the user
        // first toggles the switch, the server's enablesingecho flag decides, and 1 means on.
        boolean isSingechoChecked = SPUtils.getInstance().contains("setting_publish_ear") ?
                SPUtils.getInstance().getBoolean("setting_publish_ear", false) :
                GlobalConfigManager.getInstance().getServerConfig().getEnablesingecho() == 1;
        earLayout.getRightSwitch().setChecked(isSingechoChecked);
        // The listener is attached after setChecked, so setting the initial state does not write
        // the preference.
        earLayout.getRightSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.getInstance().put("setting_publish_ear", isChecked);
            }
        });

        InfoLayout harddecodeLayout = (InfoLayout) findViewById(com.obtara.easylive.appunion.R.id.personal_set_harddecode);
        // Hardware decoding counts as on when the preference has never been set.
        boolean isHardDecodeChecked = SPUtils.getInstance().getBoolean("video_harddecode", true);
        harddecodeLayout.getRightSwitch().setChecked(isHardDecodeChecked);
        harddecodeLayout.getRightSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.getInstance().put("video_harddecode", isChecked);
            }
        });

        idLayout.setRightText(String.valueOf(userInfo.getUserId()));

        // An empty accounttype1 shows the unbound label and anything else the bound label;
        // unbindTortavio and bindTortavio recompute the same choice.
        tortavioLayout.setRightText(getString(CommonUtil.isEmpty(userInfo.getAccounttype1()) ? R.string.personal_set_tortavio_unbind : R.string.personal_set_tortavio_binded));
        tortavioLayout.setLeftRightText(getString(R.string.personal_set_tortavio_hint));
        tortavioLayout.getLeftRightTextView().setTextSize(12f);
        if (CommonUtil.isEmpty(userInfo.getPhone())) {
            phoneLayout.setRightText(getString(R.string.personal_set_phone_null));
        } else {
            phoneLayout.setRightText(String.valueOf(userInfo.getPhone()));
        }

        findViewById(com.obtara.easylive.appunion.R.id.personal_set_feedback).setOnClickListener(this);
        findViewById(com.obtara.easylive.appunion.R.id.personal_set_about).setOnClickListener(this);
        findViewById(com.obtara.easylive.appunion.R.id.personal_set_exit).setOnClickListener(this);
        findViewById(com.obtara.easylive.appunion.R.id.personal_set_black).setOnClickListener(this);
        idLayout.setOnClickListener(this);
        tortavioLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        youngLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        exchangeLayout.setOnClickListener(this);
        testNetworkLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        // The privacy row is made visible only when the channel contains one of two market
        // markers; otherwise it keeps the visibility set in the layout.
        if (DeviceUtils.getChannel(PersonalSetActivity.this).contains("market_应用宝付费") || DeviceUtils.getChannel(PersonalSetActivity.this).contains("market_腾讯")) {
            privacyLayout.setVisibility(View.VISIBLE);
        }
        // Runs last, once cacheLayout is assigned, because it writes the calculating text into
        // that row.
        computeCacheSize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.obtara.easylive.appunion.R.id.personal_set_about:
                StatsUtils.onEvent(PersonalSetActivity.this, "设置_关于火星");
                PersonalAboutusActivity.start(PersonalSetActivity.this);
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_black:
                StatsUtils.onEvent(PersonalSetActivity.this, "设置_黑名单管理");
                PersonalPageFansActivity.start(this, 2, UserSession.getUserInfo().getUserId(), UserSession.getUserInfo().getGender());
                break;
            // With no account bound, a tap starts authorization; otherwise it asks whether to
            // unbind.
            case com.obtara.easylive.appunion.R.id.personal_set_tortavio://绑定
                if (CommonUtil.isEmpty(userInfo.getAccounttype1())) {
                    new TortavioPlatform(this).authorize(tortavioCallback);
                } else {
                    showUnbindDialog();
                }
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_exchange://兑换
                SchemeRouter.handleUri(PersonalSetActivity.this, getString(com.obtara.easylive.appunion.R.string.personal_user_exchange_url));
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_feedback:
                StatsUtils.onEvent(PersonalSetActivity.this, "设置_意见反馈按钮");
                PersonalSuggestActivity.start(this);
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_id:
                StatsUtils.onEvent(PersonalSetActivity.this, "设置_复制ID");
                CommonUtil.copyToClipboard(String.valueOf(userInfo.getUserId()), PersonalSetActivity.this);
                ToastUtil.showLongToast("复制成功");
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_msg:
                StatsUtils.onEvent(PersonalSetActivity.this, "设置_消息提醒按钮");
                PersonalMsgTipActivity.start(this);
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_phone:
                StatsUtils.onEvent(PersonalSetActivity.this, "设置_手机号");
                // Waits until the global config is ready, because both target URLs come from its
                // weex resources.
                GlobalConfigManager.getInstance().onConfigReady(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Picks the bind URL when the session user has no phone and the change URL
                        // otherwise; the check reads UserSession, not userInfo.
                        String bingUrl = TextUtils.isEmpty(UserSession.getUserInfo().getPhone())
                                ? GlobalConfigManager.getInstance().getServerConfig().getWeexResource().bindPhoneBind
                                : GlobalConfigManager.getInstance().getServerConfig().getWeexResource().bindPhoneChange;
                        SchemeRouter.handleUri(PersonalSetActivity.this, bingUrl);
                        return null;
                    }
                });
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_young://青少年模式
                StatsUtils.onEvent(PersonalSetActivity.this, "设置_青少年模式");

                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                // The screen height is converted to dp and passed as the height parameter; for
                // example 1920 px at density 3.0 gives 640.
                int heightDp = (int) (dm.heightPixels / dm.density);
                SchemeRouter.handleUri(PersonalSetActivity.this, "xiaochangmars://?ac=marsweex&url=https://cdn.example/photo/banner/young_confirm.js&suburl=young_confirm.js&showmode=showBottom&height=" + heightDp);
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_score:
                try {
                    StatsUtils.onEvent(PersonalSetActivity.this, "设置_给火星评价");
                    // Opens this app's store page through a market URI; any exception, such as no
                    // app able to handle the intent, is swallowed and the tap does nothing.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {

                }
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_cache:
                StatsUtils.onEvent(PersonalSetActivity.this, "设置_清空缓存");
                // Only the confirm button starts clearing; cancel just dismisses the dialog.
                DialogUtils.showCustomButtonDialog(PersonalSetActivity.this,
                        ResourceUtils.getString(R.string.personal_set_cache_clear_confirm),
                        "",
                        ResourceUtils.getString(R.string.ok),
                        ResourceUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearCache();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_exit:
                StatsUtils.onEvent(PersonalSetActivity.this, "设置_退出登录");
                logout();
                break;
            case com.obtara.easylive.appunion.R.id.personal_set_testnetwork:
                PersonalTestNetworkActivity.start(PersonalSetActivity.this);
                break;

            case com.obtara.easylive.appunion.R.id.personal_set_privacy:
                SchemeRouter.handleUri(PersonalSetActivity.this, getString(R.string.secret_url));
                break;
        }
    }

    private void clearCache() {
        ToastUtil.showShortToast(getString(R.string.personal_set_cache_operating));
        // Deletion runs through ThreadPoolUtil, off the UI thread that handled the tap.
        ThreadPoolUtil.runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                deleteCacheDirs();
                // Shows a fixed zero instead of walking the directories again.
                updateCacheSize("0.0 B"); // 手动设为0

                // No completion toast is shown once the screen is closing.
                if (!isFinishing()) {
                    ToastUtil.showShortToast(getString(R.string.personal_set_cache_completed));
                }
            }
        });
    }

    private void computeCacheSize() {
        // The placeholder text stays until the background result arrives through updateCacheSize.
        cacheLayout.setRightText(getString(R.string.personal_set_cache_calculating));
        ThreadPoolUtil.runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                // If the screen is already finishing, nothing is computed and the placeholder
                // remains.
                if (!PersonalSetActivity.this.isFinishing()) {
                    String size = calculateCacheSize();
                    updateCacheSize(size + "");
                }
            }
        });
    }

    /**
     * Posts the text to the UI thread, because both callers run on a background thread and views
     * may only be changed on the UI thread.
     */
    public void updateCacheSize(final String size) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cacheLayout.setRightText(size);
            }
        });

    }

    private String calculateCacheSize() {
        // Seven locations are appended to cacheDirs on each call; an entry may be null and is
        // skipped later.
        cacheDirs.add(StorageUtils.getApkDir());
        cacheDirs.add(com.tortavio.volley.misc.Utils.getDiskCacheDir(LiveApplication.getInstance(), "volley"));
        cacheDirs.add(com.tortavio.volley.misc.Utils.getDiskCacheDir(LiveApplication.getInstance(), "images"));
        cacheDirs.add(StorageUtils.getImageCacheDir());
        cacheDirs.add(StorageUtils.getTmpDir());
        cacheDirs.add(StorageUtils.getPicDir());
        cacheDirs.add(StorageUtils.getSongDir());

        long size = 0;
        // Only directories that exist are counted; a failure while sizing one directory is
        // ignored, so the others still add to the total.
        for (File file : cacheDirs) {
            if (file != null && file.exists() && file.isDirectory()) {
                try {
                    size += FileUtils.sizeOfDirectory(file);
                } catch (Exception e) {
                    // something wrong, do noting
                }
            }
        }

        // SizeUtils turns the byte total into the display string.
        return SizeUtils.formatFileSize(size);
    }

    private void deleteCacheDirs() {
        for (File file : cacheDirs) {
            // deleteQuietly removes each directory together with its contents and swallows errors,
            // so a failure on one directory does not stop the rest.
            if (file != null && file.isDirectory()) {
                FileUtils.deleteQuietly(file);
            }
        }
    }

    private void logout() {
        DialogUtils.showConfirmDialog(PersonalSetActivity.this,
                getString(R.string.personal_set_logout_tip),
                "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms: the session is refreshed and then
                        // cleared, and only then does the login screen open and this one close.
                        UserSession.refreshUserInfo();
                        UserSession.logout();
                        dialog.dismiss();
                        // Started with the application context rather than with this activity.
                        LoginActivity.launchWithFlag(LiveApplication.getInstance(), false);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private CBRequestListener tortavioCallback = new CBRequestListener() {
        @Override
        public void onComplete(Object obj) {
            // Only an AccessToken result leads to binding; any other object is ignored.
            if (EmptyUtils.isNotNull(obj) && obj instanceof AccessToken) {
                final AccessToken token = (AccessToken) obj;
                bindTortavio(token.getAccess_token());
            }
        }

        @Override
        public void onError(String e) {
            // The error text is placed into the login error string.
            ToastUtil.showLongToast(getString(R.string.login_tortavio_error, e));
        }

        @Override
        public void onCancel(String cause) {
            ToastUtil.showLongToast(cause);
        }
    };

    private void showUnbindDialog() {
        DialogUtils.showConfirmDialog(this, getString(R.string.personal_set_tortavio_tip), "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before the unbind request starts.
                unbindTortavio();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void unbindTortavio() {
        // The loading dialog covers the request and is hidden first in the response, on success
        // and on error alike.
        showLoadingDialog();
        ApiClient.getInstance().getUserApi().unbindTortavio(this, new ApiResponseListener<String>() {
            @Override
            public void handleResult(String response, VolleyError error) {
                hideLoadingDialog();
                if (error != null) {
                    ToastUtil.showShortToast(error.getMessage());
                } else {
                    // Clearing accounttype1 makes the label choice below pick the unbound text.
                    userInfo.setAccounttype1("");
                    ToastUtil.showShortToastRes(R.string.tortavio_account_remove_bind_succ);
                    tortavioLayout.setRightText(getString((CommonUtil.isEmpty(userInfo.getAccounttype1()) ? R.string.personal_set_tortavio_unbind : R.string.personal_set_tortavio_binded)));
                    LocalBroadcastUtils.sendSettingAccountChange(userInfo);

                }
            }
        });
    }

    private void bindTortavio(final String accessToken) {
        // The whole request, including showing the loading dialog, goes through
        // SerializableUtils.post instead of running directly inside the authorization callback.
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                ApiClient.getInstance().getUserApi().bindTortavio(PersonalSetActivity.this, accessToken, new ApiResponseListener<String>() {
                    @Override
                    public void handleResult(String response, VolleyError error) {
                        hideLoadingDialog();
                        if (error != null) {
                            // Network and no-connection errors get a short toast; any other error
                            // is shown in a message dialog.
                            if (error instanceof NetworkError || error instanceof NoConnectionError) {
                                ToastUtil.showShortToast(error.getMessage());
                            } else {
                                DialogUtils.showMessageDialog(PersonalSetActivity.this, error.getMessage());
                            }
                        } else {
                            ToastUtil.showShortToastRes(R.string.tortavio_account_bind_succ);
                            // A non-empty account type makes the label below switch to the bound
                            // text.
                            userInfo.setAccounttype1("tortavio");
                            tortavioLayout.setRightText(getString((CommonUtil.isEmpty(userInfo.getAccounttype1()) ? R.string.personal_set_tortavio_unbind : R.string.personal_set_tortavio_binded)));
                            LocalBroadcastUtils.sendSettingAccountChange(userInfo);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 666 with RESULT_OK is handled; data is then assumed non-null, and its
        // "newphone" extra updates the row, the model and the listeners of the broadcast.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            phoneLayout.setRightText(data.getStringExtra("newphone"));
            userInfo.setPhone(data.getStringExtra("newphone"));
            LocalBroadcastUtils.sendSettingAccountChange(userInfo);
        }
    }
}

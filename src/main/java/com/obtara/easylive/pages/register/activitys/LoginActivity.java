/*
 * Runs the login screen: it shows a privacy notice with two tappable links, an animated background
 * and one button per sign-in route, then turns the chosen route into a server session. Each
 * third-party route records accountType and asks its platform object for a token. A listener then
 * hands that token to loginWithToken or loginWithSocialInfo, which call the user API's ssoEntry.
 * handleLoginResult then shows a forbidden notice, opens registration, or stores the user and
 * leaves. The phone route instead runs PhoneLoginActivity for a result, and the onlyFinish launch
 * flag decides whether a successful login also opens MainActivity or only closes this screen.
 */
package com.obtara.easylive.pages.register.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavio.aidl.AccessToken;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.callback.CBRequestListener;
import com.tortavio.volley.error.NetworkError;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.BaseApi;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.AppFlags;
import com.obtara.easylive.model.AccountType;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.Forbidden;
import com.obtara.easylive.model.personal.TempUser;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.pages.register.views.TranslateImageView;
import com.obtara.easylive.push.PushManager;
import com.obtara.easylive.push.huawei.HuaweiPushManager;
import com.obtara.easylive.social.TortavioPlatform;
import com.obtara.easylive.social.HuaweiPlatform;
import com.obtara.easylive.social.MiPlatform;
import com.obtara.easylive.social.PlatformListener;
import com.obtara.easylive.social.QqPlatform;
import com.obtara.easylive.social.SocialPlatform;
import com.obtara.easylive.social.WeiXinPlatform;
import com.obtara.easylive.social.WeiboPlatform;
import com.obtara.easylive.social.sharing.AuthToken;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.SecretDialog;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.DeviceUtils2;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ParseUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Started through launch, launchWithFlag or launchWithMessage, which all clear the current task,
 * so this screen becomes the only activity in it.
 */
public class LoginActivity extends ObtaRaBaseActivity {
    private InputMethodManager inputMethodManager;
    private int tapCount = 0;
    /**
     * Filled in initViews; nothing else in this class reads it.
     */
    private int statusBarHeight = 0;
    private TranslateImageView bgImageView;//背景图
    private TextView tipTextView; //信息提示
    /**
     * Route of the login in progress. Each route button sets it before its platform call, and it
     * is read later for ssoEntry's account name, for RegisterActivity, and to decide whether
     * onActivityResult forwards to sinaLogin. It stays null until one of those buttons runs, and
     * the login methods call getName on it.
     */
    private AccountType accountType;
    /**
     * Kept across taps, unlike the QQ, WeiXin and Mi platform objects that are built per tap;
     * onActivityResult needs this same instance to deliver its result.
     */
    private WeiboPlatform sinaLogin;
    private TortavioPlatform tortavioLogin;
    /**
     * Optional notice taken from the launch intent; when tipText is non-empty, initViews shows it
     * through showForbiddenDialog.
     */
    private String tipText;
    private String buttonText;
    private String linkUrl;
    /**
     * When true, a successful login only finishes this screen and does not start MainActivity; it
     * is false when the extra is absent.
     */
    private boolean onlyFinish;


    @Override
    public void cancelRequest() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_register_activity_login, false);
        // The listener below is attached only if the base class's mSecretPopupWindow is non-null
        // after this call.
        showSecretDialog();
        Intent intent = getIntent();
        if (intent != null) {
            onlyFinish = getIntent().getBooleanExtra("onlyfinish", false);
            // The button and url extras are read only when text is present; otherwise all three
            // fields stay null and no notice is shown.
            if (intent.hasExtra("text")) {
                tipText = intent.getStringExtra("text");
                buttonText = intent.getStringExtra("button");
                linkUrl = intent.getStringExtra("url");
            }
        }
        initViews();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Connecting here on devices DeviceUtils2.isHuawei() accepts lets a later tap on
        // login_tv_huawei find the API client already connected.
        if (DeviceUtils2.isHuawei()) {
            HuaweiPushManager.getValidTokens().connect(this);
        }
        if (mSecretPopupWindow != null) {
            mSecretPopupWindow.setListener(new SecretDialog.SecretDialogListener() {
                @Override
                public void onLinkClick(String url) {
                    SchemeRouter.handleUri(LoginActivity.this, url);
                }

                @Override
                public void onCancel() {
                    // Declining the notice closes the login screen.
                    finish();
                }
            });
        }
    }

    private void initViews() {
        View rootView = findViewById(R.id.login_root_view);
        this.tipTextView = (TextView) findViewById(R.id.loginTip);
        setupPrivacyText();
        View huaweiLoginView = findViewById(R.id.login_tv_huawei);
        huaweiLoginView.setOnClickListener(clickListener);
        // isHuawei is true when the channel contains neither "huawei" nor "华为", and the button is
        // then hidden, so login_tv_huawei shows only on channels that contain one of them.
        boolean isHuawei = !DeviceUtils.getChannel(LoginActivity.this).contains("huawei") && !DeviceUtils.getChannel(LoginActivity.this).contains("华为");
        huaweiLoginView.setVisibility(isHuawei ? View.GONE : View.VISIBLE);
        findViewById(R.id.login_tv_tortavio).setOnClickListener(clickListener);
        findViewById(R.id.login_tv_qq).setOnClickListener(clickListener);
        findViewById(R.id.login_tv_sina).setOnClickListener(clickListener);
        findViewById(R.id.register_login_phone_btn).setOnClickListener(clickListener);//注册登录按钮
        findViewById(R.id.login_tv_weixin).setOnClickListener(clickListener);
        findViewById(R.id.login_tv_mi).setOnClickListener(clickListener);
        // The root view shares the click listener but has no case in its switch, so a tap on it
        // falls to default and does nothing.
        rootView.setOnClickListener(clickListener);
        setupBackground();

        // From KitKat on, the height reported by DeviceUtils is used, and dimen_18_dip replaces it
        // when it comes back as 0; on older versions it stays 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            statusBarHeight = DeviceUtils.getStatusBarHeight(this);
            statusBarHeight = statusBarHeight == 0 ? (int) this.getResources().getDimension(R.dimen.dimen_18_dip) : statusBarHeight;
        } else {
            statusBarHeight = 0;
        }
        // 测试环境切换
        if (AppFlags.enabled) {
            final CheckBox checkBox = (CheckBox) this.findViewById(R.id.test_checkbox);
            LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.ll_test);
            linearLayout.setVisibility(View.GONE);
            // The three BaseApi host fields are static, so ticking or clearing the box switches
            // every later request between the two host sets.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        BaseApi.apiHost = "http://ci.api.staging.example";
                        BaseApi.apisHost = "https://ci.api.staging.example";
                        BaseApi.paymentHost = "https://ci.api.staging.example";
                    } else {
                        BaseApi.apiHost = "http://api.live.example";
                        BaseApi.apisHost = "https://apis.live.example";
                        BaseApi.paymentHost = "https://payment.live.example";
                    }
                }
            });
        }
        // Runs last, so the notice opens over the fully built screen.
        if (EmptyUtils.isNotEmpty(tipText)) {
            showForbiddenDialog(tipText, buttonText, linkUrl);
        }

    }

    private void setupPrivacyText() {
        if (tipTextView == null) {
            return;
        }

        // The span offsets are fixed character positions in login_tip, so the string needs at
        // least 15 characters or setSpan throws. With the ranges below, characters 7 to 11 open
        // privacy_url and characters 14 to the end open secret_url. Characters 7 to 12 and 15 to
        // the end are underlined. The four color spans together cover every character in white.
        final String privacyText = getString(com.tortavio.live.R.string.login_tip);
        SpannableString spStr = new SpannableString(privacyText);
        spStr.setSpan(new UnderlineSpan(), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//下划线
        spStr.setSpan(new UnderlineSpan(), 15, privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//下划线
        spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SchemeRouter.handleUri(LoginActivity.this, getString(R.string.privacy_url));
            }
        }, 7, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SchemeRouter.handleUri(LoginActivity.this, getString(com.tortavio.live.R.string.secret_url));
            }
        }, 14, privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 13, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 14, privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The transparent highlight hides the tint a ClickableSpan leaves after a tap, and
        // LinkMovementMethod is what makes the spans react to taps at all.
        tipTextView.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明
        tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tipTextView.setText(spStr);
    }

    private void setupBackground() {
        bgImageView = (TranslateImageView) findViewById(R.id.login_bg_iv);
        //设置登录页背景图片
        float defaultWidth = ScreenUtils.getScreenWidth();
        // The image is given a height one fifth taller than the screen. For example, a 1080 by
        // 1920 screen gives 2304, a ratio of 2304 / 1080 = 2.133, which the one-decimal format
        // turns into "2.1" before it is parsed back to a float for setScale.
        float defaultHeight = ScreenUtils.getScreenHeight() * 6 / 5;
        float originRatio = defaultHeight / defaultWidth;
        DecimalFormat df = new DecimalFormat("0.0");
        String ratio = "0";
        // If formatting throws, ratio stays "0" and that is the value passed to parseFloat.
        try {
            ratio = df.format(originRatio);
        } catch (Exception e) {
            e.printStackTrace();
        }
        float originR = ParseUtils.parseFloat(ratio);
        bgImageView.setScale(originR);
        bgImageView.setViewWidth(ScreenUtils.getScreenWidth());
        bgImageView.setViewHeight(ScreenUtils.getScreenHeight());
        // A large drawable can exhaust memory while decoding; when it does, a plain green
        // background takes its place and the animation still starts.
        try {
            bgImageView.setImageResource(R.drawable.el_login_bg_img);
        } catch (OutOfMemoryError e) {
            bgImageView.setBackgroundColor(getResources().getColor(R.color.el_base_color_green));
        }
        bgImageView.startAnimation();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.register_login_phone_btn:
                    // Request code 100 is matched in onActivityResult, which leaves this screen
                    // only when PhoneLoginActivity returns RESULT_OK.
                    StatsUtils.onEvent(LoginActivity.this, "前往火星按钮");
                    startActivityForResult(new Intent(LoginActivity.this, PhoneLoginActivity.class), 100);
                    break;
                case R.id.login_tv_sina:
                    onEventLogin("微博");
                    // accountType must be set before login starts, because the token callbacks
                    // build the ssoEntry request from it.
                    accountType = AccountType.ACCOUNT_TYPE_SINA;
                    if (sinaLogin == null) {
                        sinaLogin = new WeiboPlatform(LoginActivity.this);
                    }
                    // The listener is set again on every tap, so the cached instance always
                    // reports to socialListener.
                    sinaLogin.setListener(socialListener).login(LoginActivity.this);
                    break;
                case R.id.login_tv_qq:
                    onEventLogin("QQ");
                    accountType = AccountType.ACCOUNT_TYPE_QQ;
                    new QqPlatform().setListener(socialListener).login(LoginActivity.this);
                    break;
                case R.id.login_tv_weixin:
                    onEventLogin("微信");
                    accountType = AccountType.ACCOUNT_TYPE_WEIXIN;
                    new WeiXinPlatform().setListener(socialListener).login(LoginActivity.this);
                    break;
                case R.id.login_tv_tortavio:
                    onEventLogin("唱吧");
                    // This route authorizes only when the package com.tortavio is installed;
                    // otherwise the download dialog is offered and accountType keeps its previous
                    // value.
                    if (DeviceUtils.isAppInstalled(LoginActivity.this, "com.tortavio")) {
                        accountType = AccountType.ACCOUNT_TYPE_TORTAVIO;
                        if (tortavioLogin == null) {
                            tortavioLogin = new TortavioPlatform(LoginActivity.this);
                        }
                        tortavioLogin.authorize(tortavioListener);
                    } else {
                        showInstallTortavioDialog();
                    }
                    break;
                case R.id.login_tv_huawei:
                    onEventLogin("华为");
                    accountType = AccountType.ACCOUNT_TYPE_HUAWEI;
                    HuaweiPlatform huaweiLogin = new HuaweiPlatform();
                    // On other devices the tap only logs the event and sets accountType. When the
                    // client is not connected yet, this tap only starts the connection, so the
                    // user has to tap again to actually log in.
                    if (DeviceUtils2.isHuawei()) {
                        if (HuaweiPushManager.getValidTokens().getApiClient().isConnected()) {
                            huaweiLogin.setListener(huaweiListener).login(LoginActivity.this);
                        } else {
                            HuaweiPushManager.getValidTokens().connect(LoginActivity.this);
                        }
                    }
                    break;
                case R.id.login_tv_mi:
                    onEventLogin("小米");
                    accountType = AccountType.ACCOUNT_TYPE_MI;
                    new MiPlatform().setListener(socialListener).login(LoginActivity.this);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives the result of tortavioLogin.authorize. Only an AccessToken result leads to a login;
     * any other object is ignored, and the loading dialog first appears inside loginWithToken.
     */
    CBRequestListener tortavioListener = new CBRequestListener() {
        @Override
        public void onError(String msg) {
            // The platform's message is placed into the login_tortavio_error text.
            ToastUtil.showLongToast(getString(com.tortavio.live.R.string.login_tortavio_error, msg));
        }

        @Override
        public void onComplete(final Object obj) {
            if (obj instanceof AccessToken) {
                final AccessToken token = (AccessToken) obj;
                SerializableUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // A Tortavio token comes with no secret or uid, so an empty string fills
                        // the first parameter.
                        loginWithToken("", token.getAccess_token());
                    }
                });
            }
        }

        @Override
        public void onCancel(String msg) {
            ToastUtil.showLongToast(msg);
        }
    };

    /**
     * Shared by the Weibo, QQ, WeiXin and Mi routes. onStart, onSuccess and onFailure act only on
     * request code 101, while onCancel and onFailure hide the loading dialog for any code.
     */
    private PlatformListener socialListener = new PlatformListener() {

        @Override
        public void onStart(SocialPlatform platform, int requestCode) {
            switch (requestCode) {
                case 101:
                    showLoadingDialog(getString(com.tortavio.live.R.string.register_login_loging));
                    break;
            }
        }

        @Override
        public void onSuccess(SocialPlatform platform, int requestCode, Object obj) {
            if (requestCode == 101 && obj instanceof AuthToken) {
                final AuthToken authToken = (AuthToken) obj;
                SerializableUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // The platform uid travels in loginWithToken's tokenSecret parameter, so
                        // it becomes ssoEntry's third argument.
                        loginWithToken(authToken.getUid(), authToken.getToken());
                    }
                });
            }
        }

        @Override
        public void onCancel(SocialPlatform platform, int requestCode) {
            hideLoadingDialog();
        }

        @Override
        public void onFailure(SocialPlatform platform, int requestCode, Throwable e) {
            hideLoadingDialog();
            switch (requestCode) {
                case 101:
                    ToastUtil.showLongToast(e.getMessage());
                    break;
            }
        }
    };


    /**
     * Differs from socialListener only on success: a HuaweiAuthInfo goes straight to
     * loginWithSocialInfo without posting, so its profile fields can be used to prefill a new
     * account.
     */
    private PlatformListener huaweiListener = new PlatformListener() {

        @Override
        public void onStart(SocialPlatform platform, int requestCode) {
            switch (requestCode) {
                case 101:
                    showLoadingDialog(getString(com.tortavio.live.R.string.register_login_loging));
                    break;
            }
        }

        @Override
        public void onSuccess(SocialPlatform platform, int requestCode, Object obj) {
            if (requestCode == 101 && obj != null && obj instanceof HuaweiPlatform.HuaweiAuthInfo) {
                final HuaweiPlatform.HuaweiAuthInfo authInfo = (HuaweiPlatform.HuaweiAuthInfo) obj;
                loginWithSocialInfo(authInfo);
            }
        }

        @Override
        public void onCancel(SocialPlatform platform, int requestCode) {
            hideLoadingDialog();
        }

        @Override
        public void onFailure(SocialPlatform platform, int requestCode, Throwable e) {
            hideLoadingDialog();
            switch (requestCode) {
                case 101:
                    ToastUtil.showLongToast(e.getMessage());
                    break;
            }
        }
    };


    /**
     * Signs in with the Huawei access token and an empty secret. Unlike loginWithToken, it relies
     * on enableErrorToast for errors and never inspects e itself.
     */
    private void loginWithSocialInfo(final HuaweiPlatform.HuaweiAuthInfo authInfo) {
        showLoadingDialog(getString(com.tortavio.live.R.string.register_login_loging));
        ApiClient.getInstance().getUserApi().ssoEntry(LoginActivity.this, accountType.getName(),
                "", authInfo.accessToken, new ApiResponseListener<TempUser>() {

                    @Override
                    public void handleResult(TempUser userInfo, VolleyError e) {
                        hideLoadingDialog();

                        if (userInfo != null) {
                            // Only for accounts that still need registering is the recommended
                            // profile filled from the Huawei account.
                            if (userInfo.isRegister()) {
                                BaseUserInfo newinfo = userInfo.getRecommend_data();
                                // When the server sends no recommendation, a fresh one is made
                                // that carries only the openId.
                                if (newinfo == null) {
                                    newinfo = new BaseUserInfo();
                                    newinfo.setOpenid(authInfo.openId);
                                }
                                // Name and photo from the Huawei account always overwrite whatever
                                // the server recommended.
                                newinfo.nickName = authInfo.displayName;
                                newinfo.headPhoto = authInfo.photoUrl;
                                userInfo.setRecommend_data(newinfo);
                            }
                        }
                        // A null userInfo reaches handleLoginResult, which then does nothing, so a
                        // failed request just leaves the user on this screen.
                        handleLoginResult(this, authInfo.accessToken, userInfo);
                    }
                }
                        .enableErrorToast());
    }

    /**
     * Decides the result of any login request. A forbidden notice takes precedence; otherwise
     * registration opens with the token, or the returned user is stored and the screen closes.
     */
    private void handleLoginResult(ApiResponseListener listener, String accessToken, TempUser userInfo) {
        // When the listener reports itself silent, the response is dropped without any dialog or
        // navigation.
        if (listener.getSilent()) {
            return;
        }
        if (userInfo != null) {
            final Forbidden forbidden = userInfo.getForbidden();
            if (EmptyUtils.isNotEmpty(forbidden)) {
                showForbiddenDialog(forbidden.getText(), forbidden.getButton(), forbidden.getUrl());
            } else {
                if (userInfo.isRegister()) {
                    // Leads to the registration flow with the token and account name; this screen
                    // stays open behind it.
                    RegisterActivity.start(this, null, accessToken, userInfo.getRecommend_data(), accountType.getName());
                } else {
                    EasyLiveManager.getInstance().setUserInfo(userInfo.getUserdata());
                    // Tokens are cleared before syncing, so the device registration is redone for
                    // the newly stored user.
                    PushManager.clearTokens();
                    PushManager.syncDeviceTokens();
                    if (!onlyFinish) {
                        startMainActivity();
                    }
                    finish();
                }
            }
        }

    }

    /**
     * Shows the loading dialog and sends the platform token to ssoEntry under accountType's name;
     * tokenSecret is empty for the Tortavio route and holds the uid for the shared social routes.
     */
    private void loginWithToken(String tokenSecret,
                                final String token) {
        showLoadingDialog(getString(com.tortavio.live.R.string.register_login_loging));
        ApiClient.getInstance().getUserApi().ssoEntry(LoginActivity.this, accountType.getName(), tokenSecret, token,
                new ApiResponseListener<TempUser>() {
                    @Override
                    public void handleResult(TempUser userInfo, VolleyError e) {
                        hideLoadingDialog();

                        // A NetworkError gets the generic network message; any other error shows
                        // its own message inside register_login_other_error.
                        if (e != null) {
                            if (e instanceof NetworkError) {
                                ToastUtil.showShortToast(getString(com.tortavio.live.R.string.register_login_net_error));
                            } else {
                                ToastUtil.showShortToast(getString(com.tortavio.live.R.string.register_login_other_error, e.getMessage()));
                            }
                        } else if (EmptyUtils.isEmpty(userInfo)) {
                            ToastUtil.showShortToast(com.tortavio.live.R.string.register_login_server_error);
                        } else {
                            handleLoginResult(this, token, userInfo);
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful phone login leaves this screen; a cancelled one keeps it open.
        if (requestCode == 100) {//手机号登录成功
            if (resultCode == RESULT_OK) {
                if (!onlyFinish) {
                    startMainActivity();
                }
                finish();
            }
        }
        // Runs for every request code, including 100, whenever the last chosen route was Weibo, so
        // the platform can pick out its own result.
        if (AccountType.ACCOUNT_TYPE_SINA == accountType && sinaLogin != null) {
            sinaLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Logs an "SNS登录" event whose "type" entry names the chosen route.
     */
    private void onEventLogin(String from) {
        Map<String, String> params = new HashMap<>();
        params.put("type", from);
        StatsUtils.onEventWithMap(LoginActivity.this, "SNS登录", params);
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK removes whatever
        // was in the task, so the user cannot go back past login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void launchWithFlag(Context context, boolean onlyFinish) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Passing true makes a successful login only close this screen instead of also opening
        // MainActivity.
        intent.putExtra("onlyfinish", onlyFinish);
        context.startActivity(intent);
    }

    /**
     * Same as launchWithFlag, but a non-empty text makes initViews open the notice dialog as soon
     * as the screen is built.
     */
    public static void launchWithMessage(Context context, boolean onlyFinish, String text, String button, String url) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("onlyfinish", onlyFinish);
        intent.putExtra("text", text);
        intent.putExtra("button", button);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the dialog here keeps it from staying up while the screen is not visible, for
        // example while a platform's own login page is in front.
        hideLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this screen through forceExit, with no confirmation.
        forceExit();
    }

    @Override
    public void finish() {
        super.finish();
        // Dismisses any open soft keyboard using the decor view's window token, so it does not
        // stay on screen after the activity closes.
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void forceExit() {
        this.finish();
        System.gc();
        System.gc();
    }

    private void showInstallTortavioDialog() {
        // The positive button opens the download page in a browser through ACTION_VIEW; the other
        // button just dismisses the dialog.
        DialogUtils.showDialog(LoginActivity.this, getString(R.string.el_install_cb_content),
                getString(R.string.el_install_cb_title),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("http://download.example/install.html?from=app");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    private void showForbiddenDialog(String text, String button, final String url) {
        // Without a button label, only the text is shown. With one, that labelled button routes
        // url through SchemeRouter and the ok button dismisses the dialog.
        if (CommonUtil.isEmpty(button)) {
            DialogUtils.showDialog(LoginActivity.this, text);
        } else {
            DialogUtils.showDialog(LoginActivity.this, text, "", button, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SchemeRouter.handleUri(LoginActivity.this, url);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup and dropping the reference keeps it from outliving the destroyed
        // window.
        if (mSecretPopupWindow != null) {
            mSecretPopupWindow.dismiss();
            mSecretPopupWindow = null;
        }
    }
}

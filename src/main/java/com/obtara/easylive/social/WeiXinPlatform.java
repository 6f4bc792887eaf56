/*
 * Connects the app's social-platform layer to the WeChat open SDK for login, sharing and payment.
 * The constructor registers the SDK handle. It also caches whether WeChat is installed and whether
 * its API level meets a fixed minimum. Login and pay check those cached flags, while shareMessage
 * asks the SDK again on every call. Login is asynchronous: it registers a local broadcast receiver
 * and sends an auth request, and the receiver later turns the broadcast's errCode into onComplete,
 * onCancel or onError on the listener, each tagged with request code 101. Sharing builds a
 * WXMediaMessage whose thumbnail is shrunk below 32768 bytes and whose media object is chosen by
 * an integer media type.
 */
package com.obtara.easylive.social;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.social.sharing.AuthToken;
import com.obtara.easylive.social.sharing.ShareUrls;
import com.obtara.easylive.social.sharing.UrlParamEncoder;
import com.obtara.easylive.social.share.ShareChannel;
import com.obtara.easylive.social.share.ShareManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ImageUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPlatform extends SocialPlatform {

    private IWXAPI wxApi;//open sdk api
    /**
     * Created once in the constructor and reused for every login; it unregisters itself when a
     * broadcast arrives.
     */
    private BroadcastReceiver authReceiver;
    /**
     * Read only at construction, so login and pay see the state from when this object was built.
     */
    private boolean wxInstalled;//是否安装了微信
    private boolean apiSupportsShare;//当前微信版本是否支持分享

    public WeiXinPlatform() {
        wxApi = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "", true);
        wxApi.registerApp("");
        wxInstalled = wxApi.isWXAppInstalled();
        // The supported-API value must reach this fixed threshold before login, pay and sharing go
        // ahead.
        apiSupportsShare = wxApi.getWXAppSupportAPI() >= 620823808;
        authReceiver = new WeiXinAuthReceiver();
    }

    /**
     * Queried live against a different threshold from sharing; shareToFriends uses it to decide
     * whether to post to the timeline.
     */
    public boolean supportsAuth() {
        return wxApi.getWXAppSupportAPI() >= 553779201;
    }

    /**
     * When WeChat is missing or below the sharing threshold, this shows an install or update
     * dialog and returns. Otherwise the result arrives later through WeiXinAuthReceiver.
     */
    @Override public void login(Activity activity) {
        if (!wxInstalled) {
            showInstallDialog(activity, activity.getString(R.string.wx_share_message),
                    activity.getString(R.string.install_mm),
                    activity.getString(R.string.cancel));
            return;
        } else if (!apiSupportsShare) {
            showInstallDialog(activity, activity.getString(R.string.wx_share_unsupported_message),
                    activity.getString(R.string.update_mm),
                    activity.getString(R.string.cancel));
            return;
        }

        // Unregistering first keeps a repeated login from stacking a second registration of the
        // same receiver.
        LocalBroadcastUtils.unregisterReceiver(authReceiver);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obtara.easylive.broadcastweixin_authrize");
        LocalBroadcastUtils.registerReceiver(authReceiver, filter);
        if (listener != null) {
            // onStart fires before the request is sent, so listeners see the start even if the SDK
            // then does nothing.
            listener.onStart(this, 101);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_base,snsapi_userinfo";
        req.transaction = String.valueOf(System.currentTimeMillis());
        wxApi.sendReq(req);
    }

    /**
     * Copies the caller's bundle so that adding the flag leaves it unchanged. The flag is set only
     * when supportsAuth passes; when it is absent, getBoolean yields false and shareMessage sends
     * to a chat instead of the timeline.
     */
    public void shareToFriends(Activity activity, Bundle data) {
        if (data == null) {
            return;
        }

        boolean isWxSns = supportsAuth();
        Bundle snsData = new Bundle();
        snsData.putAll(data);
        if (isWxSns) {
            snsData.putBoolean("tortavio_weixin_sns", isWxSns);
        }

        shareMessage(activity, snsData, "wechatfriends");
    }

    /**
     * The bundle is passed as given, so the scene depends on whether the caller already set the
     * timeline flag.
     */
    public void shareToWechat(Activity activity, Bundle data) {
        shareMessage(activity, data, "wechat");
    }

    /**
     * The availability checks run only when activity is non-null; with a null activity the request
     * is built and sent anyway. data must be non-null, since it is read without a check.
     */
    public void shareMessage(Activity activity, Bundle data, String shareSource) {
        if (!wxApi.isWXAppInstalled() && activity != null) {
            showInstallDialog(activity, activity.getString(R.string.wx_share_message),
                    activity.getString(R.string.install_mm),
                    activity.getString(R.string.cancel));
            return;
        } else if (wxApi.getWXAppSupportAPI() < 620823808 && activity != null) {
            showInstallDialog(activity, activity.getString(R.string.wx_share_unsupported_message),
                    activity.getString(R.string.update_mm),
                    activity.getString(R.string.cancel));
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = data.getString("title");
        msg.description = data.getString("summary");
        // Raw image bytes take priority; loadThumb is consulted only when no byte array was
        // supplied, because compressThumb returns null only for null input.
        byte[] imageData = compressThumb(data.getByteArray("imageData"));
        if (imageData != null) {
            msg.thumbData = imageData;
        } else {
            msg.thumbData = loadThumb(data.getString("imageLocalUrl"));
        }
        String targetUrl = data.getString("targetUrl");
        // With no target URL, no media object is attached and the message carries only title,
        // description and thumbnail.
        if (!CommonUtil.isEmpty(targetUrl)) {
            // Type 1 sends music, 2 video and 4 an image. Any other value, including a missing key
            // (read as 0), sends a web page whose URL gets no share parameters.
            switch (data.getInt("cb_media_type", 0)) {
                case 1:
                    WXMusicObject music = new WXMusicObject();
                    // The signed share parameters are appended first, then a JSON block repeating
                    // that URL is URL-encoded into the fragment. If building the JSON throws,
                    // musicUrl keeps the signed URL set just before.
                    targetUrl = ShareUrls.appendShareParams(targetUrl, shareSource);
                    music.musicUrl = targetUrl;
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("song_WapLiveURL", targetUrl);
                        jsonObj.put("song_WifiURL", targetUrl + "");
                        music.musicUrl = targetUrl + "#wechat_music_url=" + UrlParamEncoder.encode(jsonObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msg.mediaObject = music;
                    break;
                case 2:
                    WXVideoObject video = new WXVideoObject();
                    // Same layout as the music case, including the same JSON keys and fragment
                    // name.
                    targetUrl = ShareUrls.appendShareParams(targetUrl, shareSource);
                    video.videoUrl = targetUrl;
                    JSONObject videoObj = new JSONObject();
                    try {
                        videoObj.put("song_WapLiveURL", targetUrl);
                        videoObj.put("song_WifiURL", targetUrl + "");
                        video.videoUrl = targetUrl + "#wechat_music_url=" + UrlParamEncoder.encode(videoObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msg.mediaObject = video;
                    break;
                case 4:
                    WXImageObject image = new WXImageObject();
                    // The image payload is the already-shrunk thumbnail, not a full-size picture.
                    image.imageData = msg.thumbData;
                    msg.mediaObject = image;
                    break;
                default:
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = targetUrl;
                    msg.mediaObject = webpage;
                    break;
            }
        }

        ShareChannel.trackShareEvent(activity, data,
                data.getBoolean("tortavio_weixin_sns") ? "" : "");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Timeline when the flag was set by shareToFriends, otherwise a one-to-one chat session.
        req.scene =
                data.getBoolean("tortavio_weixin_sns") ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;

        wxApi.sendReq(req);
    }

    /**
     * Decodes repeatedly with a doubling inSampleSize until the re-encoded bytes are under 32768.
     * Each pass decodes the latest, already-shrunk bytes, so the reduction compounds: 100000 bytes
     * decode at factor 2, and if that gives 40000 bytes the next pass decodes those at factor 4.
     * Null in gives null out.
     */
    private byte[] compressThumb(byte[] imageData) {
        //取缩略图
        int decodeSize = 1;
        byte[] byteArray = imageData;
        if (byteArray != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = decodeSize;
            while (byteArray != null && byteArray.length >= 32768) {
                opts.inSampleSize *= 2;
                Bitmap bitmap =
                        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
                byteArray = ImageUtils.bitmapToBytes(bitmap);
            }
        }
        return byteArray;
    }

    /**
     * The literal "icon" selects the launcher drawable, and any other non-empty string is read as
     * a file path. Either result is shrunk with the same loop as compressThumb, and a null or
     * empty path returns null.
     */
    private byte[] loadThumb(String imageUrl) {
        byte[] byteArray = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            if ("icon".equals(imageUrl)) {
                byteArray = ImageUtils.bitmapToBytes(
                        BitmapFactory.decodeResource(AppContextHolder.getContext().getResources(),
                                R.drawable.el_easylive_launcher));
            } else {
                byteArray = ImageUtils.readFileBytes(imageUrl);
            }
            int decodeSize = 1;

            //取缩略图
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = decodeSize;
            while (byteArray != null && byteArray.length >= 32768) {
                opts.inSampleSize *= 2;
                Bitmap bitmap =
                        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
                byteArray = ImageUtils.bitmapToBytes(bitmap);
            }
        }
        return byteArray;
    }

    /**
     * Gated on the cached flags like login, but the dialog's second button offers another payment
     * method. Fields are copied from the order bundle under lowercase keys. Any exception while
     * building or sending the request shows a long toast instead of propagating.
     */
    public void pay(Activity activity, Bundle data) {
        if (!wxInstalled) {
            showInstallDialog(activity, activity.getString(R.string.wx_order_message),
                    activity.getString(R.string.install_mm),
                    activity.getString(R.string.other_pay));
            return;
        } else if (!apiSupportsShare) {
            showInstallDialog(activity, activity.getString(R.string.wx_order_unsupported_message),
                    activity.getString(R.string.update_mm),
                    activity.getString(R.string.other_pay));
            return;
        }

        PayReq req = new PayReq();
        try {
            req.appId = "";
            req.partnerId = data.getString("partnerid");
            req.prepayId = data.getString("prepayid");
            req.nonceStr = data.getString("noncestr");
            req.timeStamp = data.getString("timestamp");
            req.packageValue = data.getString("package");
            req.sign = data.getString("sign");
            req.extData = "app data";
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLongToast("");
        }
    }

    /**
     * Puts the one-time code into the token slot with no uid and no expiry. AuthToken.isValid
     * therefore treats it as non-expiring as long as the code is non-empty.
     */
    private void sendAuthCode(String code) {
        AuthToken token = new AuthToken(null, code, null);
        if (listener != null) {
            listener.onComplete(this, 101, token);
        }
    }

    /**
     * One-shot: it unregisters itself before handling, so later broadcasts are ignored until login
     * registers it again.
     */
    private class WeiXinAuthReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            LocalBroadcastUtils.unregisterReceiver(authReceiver);
            String action = intent.getAction();
            Log.d("", "WeiXinPlatform AuthrizeReceiver onReceive() action:" + action);
            if ("com.obtara.easylive.broadcastweixin_authrize".equals(action)) {
                String code = intent.getStringExtra("code");
                // A missing errCode defaults to user-cancel, so such a broadcast reports onCancel
                // rather than an error.
                int errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
                String errMsg = intent.getStringExtra("errMsg");

                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    sendAuthCode(code);
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    if (listener != null) {
                        listener.onCancel(WeiXinPlatform.this, 101);
                    }
                } else {
                    if (listener != null) {
                        Throwable throwable = new Throwable(errMsg);
                        listener.onError(WeiXinPlatform.this, 101, throwable);
                    }
                }
                Log.d("",
                        "WeiXinPlatform AuthrizeReceiver onReceive() errCode="
                                + errCode + " errMsg=" + errMsg);
            }
        }
    }

    /**
     * The positive button opens the WeChat site in a browser and swallows any failure to start the
     * activity. The other button dismisses the dialog and calls ShareManager.abort.
     */
    private void showInstallDialog(Activity activity, String msg, String positive, String other) {
        DialogUtils.showAlertDialog(activity, msg, "",
                null, positive, other, false,

                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://weixin.qq.com"));
                            activity.startActivity(intent);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ShareManager.abort();
                    }
                });
    }
}

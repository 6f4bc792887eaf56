/*
 * Drives a Cocos2d-x GL overlay, hosted by TortavioLuaCocos2dx, that plays live-room effects: gift
 * combo banners and full-screen gift animations, barrages, world messages, user arrivals, and
 * angel, title, top-ad and hot-card animations. The constructor adds the GL surface to the given
 * container right away. When the engine reports initSuccess, the overlay sizes the view, loads the
 * Lua script, sets layout ratios, applies the stored screen mode and replays arrivals queued
 * before that point. Most show methods first check isCocosActive, which needs a loaded script and
 * a showing surface, then call the host directly or pass a JSON parameter string to the
 * EasyLiveModule Lua module. Images an animation needs are preloaded into the host's texture cache
 * before the Lua call, and gift resources not yet available are downloaded through
 * LuaResourceManager and played by GiftDownloadCallback.
 */
package com.obtara.easylive.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.lua.controller.TortavioLuaCocos2dx;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.global.LuaResourceManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.controller.WebSocketMessageController.ArriveModel;
import com.obtara.easylive.live.controller.WebSocketMessageController.GeneralAnimationMessage;
import com.obtara.easylive.live.controller.WebSocketMessageController.SendBarrageModel;
import com.obtara.easylive.live.controller.WebSocketMessageController.WorldWildMessage;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.EasyLiveMessageDrawGift;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.LuckyEggGift;
import com.obtara.easylive.net.downloader.base.AbstractDownloadListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.net.okhttp.JsonHelper;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.ImageUtils;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.cocos2dx.lib.ResizeLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class LiveCocosOverlay {
    private static final String TAG = "b";
    private static final String LUA_EL_MODULE = "EasyLiveModule";
    /**
     * Static, so the count is shared by every overlay instance. hideAndPause increments it, and
     * showGift resumes only while it is exactly 1, then resets it.
     */
    private static int pauseCount;
    /**
     * Arrivals received before the engine reported ready. showUserArrival creates it lazily, the
     * initSuccess callback replays it in insertion order, and onDestroy clears it.
     */
    Queue<ArriveModel> pendingArrivals;
    /**
     * Set once loadScript or loadAssetScript has handed a script to the host; it is half of the
     * isCocosActive gate.
     */
    private boolean scriptLoaded;
    /**
     * Last mode given to setScreenMode. applyScreenMode does nothing while the overlay is
     * inactive, so initSuccess applies this stored value once the engine is up.
     */
    private int screenMode;
    /**
     * Window focus as last reported through setHasFocus; resumeCocos passes it to the host's
     * onResume.
     */
    private boolean hasFocus = false;
    private boolean cocosReady;//cocos initSuccess后状态
    /**
     * May be null; showLuckyEgg posts its delayed sub-gift message only when it is set.
     */
    private Handler handler;
    private Activity activity;
    /**
     * True when the hosting activity is a LiveBaseActivity in float mode, read once at
     * construction; showGift then drops any gift whose target is not the current mic anchor.
     */
    private boolean filterOtherGifts;
    private Fragment fragment;
    /**
     * From the fragment's isSpecialLiveType; it selects the audio chat list height in
     * updateCocosLayout and the mode argument 1 instead of 2 for barrages and world messages.
     */
    private boolean audioChatMode;
    private int extraHeight;
    /**
     * Stays null if the constructor returns early, and becomes null again after onDestroy; public
     * methods check it directly or through isCocosActive.
     */
    private TortavioLuaCocos2dx cocosHost;

    public LiveCocosOverlay(Fragment fragment, ResizeLayout cocosContainer, Handler handler) {
        // Without a fragment or container no host is created, so most later calls return early.
        if (fragment == null || cocosContainer == null) {
            return;
        }
        cocosReady = false;
        this.handler = handler;
        activity = fragment.getActivity();
        if (activity instanceof LiveBaseActivity) {
            filterOtherGifts = ((LiveBaseActivity) activity).isFloatMode();
        }
        this.fragment = fragment;
        if (fragment instanceof IntermediaryFloatLayerFragment) {
            IntermediaryFloatLayerFragment intermediaryFloatLayerFragment = (IntermediaryFloatLayerFragment) fragment;
            audioChatMode = intermediaryFloatLayerFragment.isSpecialLiveType();
            extraHeight = intermediaryFloatLayerFragment.getBottomMargin();
        }
        // The callback fires when the engine finishes starting. initCocos must run first because
        // it sets cocosReady and loads the script: the replayed arrivals then go past the queueing
        // branch of showUserArrival, and applyScreenMode can pass its active check.
        cocosHost = new TortavioLuaCocos2dx(fragment.getActivity(), new TortavioLuaCocos2dx.CocosInitCallback() {
            @Override
            public void initSuccess() {
                initCocos();
                applyScreenMode(screenMode);
                if (pendingArrivals != null) {
                    for (ArriveModel arriveModel : pendingArrivals) {
                        showUserArrival(arriveModel);
                    }
                }
            }
        });
        if (cocosReady) {
            initCocos();
        }
        // The GL surface is attached immediately, before the engine reports ready.
        cocosContainer.addView(cocosHost.getmGLSurfaceView());
    }

    /**
     * Sizes the GL view to the full screen width and to a height stored in prefs under
     * "decover_view_height", falling back to the screen height, then loads the script and pushes
     * layout ratios.
     */
    private void initCocos() {
        cocosReady = true;
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        int height = PrefsUtil.getInt("decover_view_height", screenHeight);
        cocosHost.resetGLView(screenWidth, height);
        loadScript();
        updateCocosLayout();
    }

    /**
     * Computes two screen fractions for the host. land is the bottom band height (chat list,
     * runway height difference, bottom operation bar and extraHeight) over the full screen height.
     * port is a 125dp top offset over the screen height minus the status bar. Example: a 480 px
     * band on a 1920 px screen gives land 0.25, and 125dp at 3x density is 375 px, which over 1920
     * - 72 = 1848 gives port about 0.203.
     */
    private void updateCocosLayout() {
        // Defaults used if a lookup throws; the catch keeps any value already assigned before the
        // failure.
        float land = 0.35f;
        float port = 0.2f;
        try {
            Context context = AppContextHolder.getContext();
            int runwayBussBottomHeightLand = SizeUtils.getDimenPixelSize(context, R.dimen.runway_base_height_diff);
            int bottomOpHeight = SizeUtils.getDimenPixelSize(context, R.dimen.bottom_op_height);
            // In audio chat mode the list height is the audio list dimension less 48dp.
            int bottomBussHeightRatio = audioChatMode
                    ? SizeUtils.getDimenPixelSize(context, R.dimen.audio_chat_listview_height) - SizeUtils.dip2px(48.0f)
                    : SizeUtils.getDimenPixelSize(context, R.dimen.chat_listview_height);
            final int bussHeightRatio = bottomBussHeightRatio + runwayBussBottomHeightLand + bottomOpHeight + extraHeight;
            land = bussHeightRatio * 1.0f / ScreenUtils.getScreenHeight();
            int topOffset = SizeUtils.dip2px(125.0f);
            int screenHeight = ScreenUtils.getScreenHeight() - LevelIconUtils.getStatusBarHeight(activity);
            port = topOffset / (screenHeight * 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cocosHost != null) {
            cocosHost.setInitTortavio(false, land, port);
        }
    }

    public void setCocosCallback(TortavioLuaCocos2dx.CocosCallback cocosCallback) {
        if (cocosHost != null) {
            cocosHost.setCocosCallback(cocosCallback);
        }
    }

    /**
     * Releases the shared LuaResourceManager resources and the host. After this cocosHost is null,
     * so calls that check it are ignored.
     */
    public void onDestroy() {
        if (pendingArrivals != null) {
            pendingArrivals.clear();
        }
        LuaResourceManager.getInstance().release();
        if (cocosHost != null) {
            cocosHost.onDestroy();
            cocosHost = null;
        }
    }

    /**
     * Pauses and then hides. Unlike hideAndPause, this leaves the static pauseCount unchanged, so
     * showGift will not resume the overlay on its own.
     */
    public void pauseCocos() {
        if (cocosHost != null) {
            cocosHost.onPause();
            cocosHost.hideWindow();
        }
    }

    public void showCocos() {
        if (cocosHost != null) {
            cocosHost.showWindow();
        }
    }

    /**
     * Passes the focus stored by setHasFocus so the host can decide whether to resume rendering.
     */
    public void resumeCocos() {
        if (cocosHost != null) {
            cocosHost.onResume(hasFocus);
            cocosHost.showWindow();
        }
    }

    /**
     * Hides and then pauses, and counts the pause so that the next showGift can wake the overlay.
     */
    public void hideAndPause() {
        pauseCount++;
        if (cocosHost != null) {
            cocosHost.hideWindow();
            cocosHost.onPause();
        }
    }

    /**
     * Hands the runnable to the host surface view's event queue; after onDestroy it is dropped.
     */
    public void queueGlEvent(Runnable event) {
        if (cocosHost != null) {
            cocosHost.getmGLSurfaceView().queueEvent(event);
        }
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (cocosHost != null) {
            cocosHost.resumeIfHasFocus(hasFocus);
        }
    }

    /**
     * 送礼物
     *
     * @param gift
     */
    public void showGift(EasyLiveMessageGift gift, final boolean hasCacheGiftResource) {
        // A gift that arrives after exactly one hideAndPause resumes the overlay before the active
        // check below. With a count above 1 the overlay stays paused and the gift is ignored.
        if (pauseCount == 1) {
            pauseCount = 0;
            resumeCocos();
        }
        // With the overlay inactive nothing happens: no combo banner, no full-screen effect and no
        // download.
        if (!isCocosActive()) return;
        // The combo banner plays only for gifts flagged to show, whose id is not "4" and whose
        // show type is not 27.
        if (gift.isShowGiftWay() && cocosHost != null && !String.valueOf(4).equals(gift.getGiftid())
                && gift.getShowtype() != 27) {
            // In float mode, a gift aimed at anyone but the current mic anchor is dropped
            // entirely, including its full-screen effect.
            if (activity != null && filterOtherGifts) {
                String curAnchorId = LiveMicManager.getInstance().getCurLiveAnchorId() + "";
                if (!TextUtils.equals(curAnchorId, gift.getTargetId())) {//不是当前麦上
                    return;
                }
            }

            String smallSender = ImageManager.toTypedUrl(gift.getSenderHeadPhoto(), ImageManager.ImageType.SMALL);
            String identity = gift.getQuanlifier();
            if (identity == null) {
                identity = "";
            }
            // A nonzero newcomboamount replaces comboamount and marks the gift as a combo. For
            // example, newcomboamount 10 gives comboamount 10 and iscombo 1. This changes the
            // caller's gift object.
            if (0 != gift.newcomboamount) {
                gift.comboamount = gift.newcomboamount;
                gift.iscombo = 1;
            } else {
                gift.iscombo = 0;
            }
            String sendername = gift.getSenderName();
            if (!TextUtils.isEmpty(sendername)) {
                // Names of five or more characters become their first four plus "...". For
                // example, "abcdefg" becomes "abcd...", while a four-character name is kept
                // unchanged.
                if (sendername.length() >= 5) {
                    sendername = sendername.substring(0, 4) + "...";
                }
            }

            String giftname = gift.getGiftname();

            if (!TextUtils.isEmpty(giftname)) {
                if (giftname.length() >= 5) {
                    giftname = giftname.substring(0, 4) + "...";
                }
            }


            cocosHost.handleCombo(gift.getSenderId(), gift.getGift_image(), smallSender, sendername, giftname,
                    gift.getUserlevel(), gift.getAmount(), gift.getComboamount(), identity, gift.getAngellevel(), gift.getRelationshiplevel(), gift.iscombo);
        }

        if (+gift.getAmount() == 1 && !String.valueOf(4).equals(gift.getGiftid()) && gift.getShowtype() == 1) {
            //若普通礼物数量为1，则不需要继续处理
            return;
        }
        // A gift with isshow 0 whose resource the caller reports as cached gets no full-screen
        // effect.
        if (0 == gift.getIsshow() && hasCacheGiftResource) {
            return;
        }

        // For show type 33 the anchor's small head photo becomes the gift image, so showGiftAnim
        // preloads it and names it under the anchor head key.
        if (33 == gift.getShowtype() && !TextUtils.isEmpty(gift.getAnchorheadphoto())) {
            gift.setGift_image(ImageManager.toTypedUrl(gift.getAnchorheadphoto(), ImageManager.ImageType.SMALL));
        }
        // Prop and draw gifts stop here. For other gifts without a registered search path, the
        // resource is downloaded and GiftDownloadCallback plays it later; otherwise it plays now.
        if (!gift.isPropGift() && !gift.isdrawgift()) {
            if (!hasSearchPath(gift)) {
                downloadGift(gift);
                return;
            } else {
                showGiftAnim(gift);
            }
        }
    }


    /**
     * Builds the parameters for the EasyLiveModule call. The keys match how showLuaAnimWithImages
     * caches textures: head images go under the MD5 hex of their URL, and gift images go under the
     * raw URL, which is the value given as giftName.
     */
    private void showGiftAnim(EasyLiveMessageGift gift) {
        String smallSender = ImageManager.toTypedUrl(gift.getSenderHeadPhoto(), ImageManager.ImageType.SMALL);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", gift.getAmount());
            jsonObject.put("showType", gift.getShowtype());
            jsonObject.put("nickName", gift.getSenderName());
            jsonObject.put("userLevel", gift.getUserlevel());
            jsonObject.put("angelLevel", gift.getAngellevel());
            jsonObject.put("giftName", gift.getGift_image());
            jsonObject.put("headName", StorageUtils.md5Hex(smallSender));
            if (gift instanceof EasyLiveMessageDrawGift) {
                jsonObject.put("aspectratio", ((EasyLiveMessageDrawGift) (gift)).aspectratio);
                // Draw gifts also carry their aspect ratio and their coordinate list serialized as
                // a JSON array.
                jsonObject.put("coordinate", new JSONArray(JsonHelper.toJson(((EasyLiveMessageDrawGift) (gift)).coordinate)));
            }
            if (33 == gift.getShowtype()) {
                jsonObject.put("anchorHeadName", StorageUtils.md5Hex(gift.getGift_image()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] giftImages = null;
        String[] senderImages = new String[0];
        // Type 33 sends both the sender's and the anchor's photo as header images and no gift
        // images. Other types send the sender photo if present, plus the gift image.
        if (33 == gift.getShowtype()) {
            senderImages = new String[]{
                    smallSender, gift.getGift_image()
            };
        } else {
            if (smallSender != null) {
                senderImages = new String[]{
                        smallSender
                };
            }
            giftImages = new String[]{
                    gift.getGift_image()
            };
        }
        // A registered Lua animation is used first. Failing that, a registered search path is
        // added to the Cocos search paths before the call so the module can find its files. With
        // neither, nothing plays.
        if (hasLuaAnim(gift)) {//有luaAnim 则使用luaAnim 显示礼物动画
            showLuaAnimWithImages(LUA_EL_MODULE, jsonObject.toString(), giftImages, senderImages);
        } else if (hasSearchPath(gift)) {
            String searchPath = getSearchPath(gift);
            if (CommonUtil.isNotEmpty(searchPath)) {
                cocosHost.addCocos2dSearchPath(searchPath);
            }
            showLuaAnimWithImages(LUA_EL_MODULE, jsonObject.toString(), giftImages, senderImages);
        }
    }

    /**
     * 收到弹幕
     *
     * @param barrageModel
     */
    public void showBarrage(SendBarrageModel barrageModel) {
        // The seventh host argument is 0 here and 1 in showWorldMessage, and only there does the
        // last argument carry a redirect URL. The noble level comes from vipid.
        if (activity == null || !isCocosActive()) return;
        String smallSender = ImageManager.toTypedUrl(barrageModel.headphoto, ImageManager.ImageType.SMALL);
        cocosHost.elShowBarrageAnimation(smallSender, barrageModel.userid, barrageModel.nickname,
                barrageModel.userlevel, barrageModel.msg_body, barrageModel.angellevel,
                0, audioChatMode ? 1 : 2,
                LevelIconUtils.getNobleLevel(barrageModel.vipid), "");
    }

    /**
     * 做cocos初始化等异步操作 用户到来消息会有混乱，做个队列处理
     * 用户到来
     *
     * @param arrive
     */
    public void showUserArrival(final ArriveModel arrive) {
        // Until the engine is ready, arrivals are only queued, in order; the initSuccess callback
        // replays them through this same method.
        if (!cocosReady) {
            if (pendingArrivals == null) {
                pendingArrivals = new LinkedList<>();
            }
            pendingArrivals.add(arrive);
            return;
        }

        // Invisible noble arrivals are masked before anything plays: angel level 0, a fixed
        // placeholder nickname, effect type 1 and vipid 0. This changes the caller's model.
        if (arrive.isOpenNobleInvisible()) {
            arrive.angellevel = 0;
            arrive.nickname = "神秘人";
            arrive.vipEffectTypeV2 = 1;
            arrive.vipid = 0;
        }
        // Nothing plays while the app is in the background or the activity is missing.
        if (!isCocosActive() || activity == null || !ActivityTracker.isForeground()) return;
        String arriveSentence = TextUtils.isEmpty(arrive.enterRoomWordV2) ? "来了" : arrive.enterRoomWordV2;
        // The entrance banner plays only for invisible users or users with a VIP effect; the
        // masking above sets effect type 1, so invisible users always reach it. The last argument
        // is 1 - isInvisible, so 0 becomes 1 and 1 becomes 0.
        if (arrive.isOpenNobleInvisible() || arrive.vipEffectTypeV2 != 0) {
            cocosHost.handleUserComing(arrive.userid, arrive.nickname, arriveSentence, arrive.userlevel,
                    arrive.vipEffectTypeV2, "", arrive.picUrlV2 == null ? "" : arrive.picUrlV2, arrive.angellevel, "",
                    arrive.gender, arrive.relationshiplevel, LevelIconUtils.getNobleBadgeLevel(arrive.vipid),
                    1 - arrive.isInvisible);
        }
        //****** 送天使卡出场动画 ******//
        if (arrive.angellevel == 3) {
            // Level-3 angels also get a Lua effect with show type 1002 and their gender; masked
            // invisible users have level 0 and skip it.
            JSONObject object = new JSONObject();
            try {
                object.put("showType", 1002);
                object.put("gender", arrive.gender);
                object.put("amount", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cocosHost.showLuaAnim4El(LUA_EL_MODULE, object.toString());
        }

        // A seat effect uses the seat type itself as its show type, with that type's search path
        // registered first when one is known.
        if (arrive.seatShowType > 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("showType", arrive.seatShowType);
                object.put("amount", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String searchPath = getSeatSearchPath(arrive.seatShowType);
            if (CommonUtil.isNotEmpty(searchPath)) {
                cocosHost.addCocos2dSearchPath(searchPath);
            }
            cocosHost.showLuaAnim4El(LUA_EL_MODULE, object.toString());
        }
    }

    /**
     * 标题修改动画
     *
     * @param name
     */
    public void showLiveTitle(String name, String avator) {
        if (!isCocosActive()) return;
        if (CommonUtil.isEmpty(name)) return;
        // A null or empty avatar is sent as an empty string.
        cocosHost.elShowLiveTitleAnim(name,CommonUtil.isEmpty(avator)?"":avator);
    }

    /**
     * 上天使动画
     *
     * @param headPhotoUrl
     */
    public void showAngelAnim(String headPhotoUrl, String nickName, int level) {
        // Show type 1003. The nickname is cut to five characters with no ellipsis, unlike
        // showGift's four characters plus "...". The head photo is cached under its MD5 hex, which
        // matches headName.
        String smallHeadPhoto = ImageManager.toTypedUrl(headPhotoUrl, ImageManager.ImageType.SMALL);
        if (!isCocosActive()) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("amount", 1);
            jsonObject.put("showType", 1003);
            jsonObject.put("angelLevel", level);
            jsonObject.put("nickName", nickName.length() > 5 ? nickName.substring(0, 5) : nickName);
            jsonObject.put("headName", StorageUtils.md5Hex(smallHeadPhoto));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] headNames = new String[]{
                smallHeadPhoto
        };
        showLuaAnimWithImages(LUA_EL_MODULE, jsonObject.toString(), null, headNames);
    }


    public void clearRunway() {
        if (cocosHost != null) {
            cocosHost.clearRunway();
        }
    }

    private boolean isCocosActive() {
        boolean active = cocosHost != null && cocosHost.isSurfaceViewShowing();
        return scriptLoaded && active;
    }

    /**
     * The first list entry is the parent gift and is removed from the caller's list. The remaining
     * entries are its child gifts.
     */
    public void showLuckyEgg(LuckyEggGift luckyEggGift) {
        List<EasyLiveMessageGift> giftlist = luckyEggGift.getGiftlist();
        if (giftlist != null && giftlist.size() > 0) {
            EasyLiveMessageGift firstGift = giftlist.remove(0);
            if (firstGift.isShowAngel()) {
                showAngelAnim(firstGift.getSenderHeadPhoto(), firstGift.getSenderName(), firstGift.getAngellevel());
            }
            // With no children, only the optional angel animation plays.
            if (giftlist.size() > 0) {
                String headName = "";
                List<String> caiDanNames = new ArrayList<>();
                for (EasyLiveMessageGift item : giftlist) {
                    item.setParentLuckyName(firstGift.getGiftname());
                    item.setContentType(1);
                    // Children are tagged with the parent's name and content type 1. The head
                    // image comes from the first child whose small photo URL is not empty.
                    item.setShowGiftWay(false);//幸运礼物的子礼物不播放礼物飘屏
                    if (CommonUtil.isEmpty(headName)) {
                        headName = ImageManager.toTypedUrl(item.getSenderHeadPhoto(), ImageManager.ImageType.SMALL);
                    }
                    caiDanNames.add(item.getGift_image());
                }

                // The parent goes to the fragment with content type -1.
                firstGift.setContentType(-1);
                if (null != fragment && fragment instanceof IntermediaryFloatLayerFragment) {
                    ((IntermediaryFloatLayerFragment) fragment).onGift(firstGift, true);
                }

                if (isCocosActive()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("amount", firstGift.getAmount());
                        // Subtype 20285 selects show type 1004, and any other subtype selects
                        // 1000. caiDanNames lists the child image URLs, which are also preloaded
                        // as gift images so the host can find them under those raw URLs.
                        jsonObject.put("showType", luckyEggGift.getSubtype() == 20285 ? 1004 : 1000 );
                        JSONArray caiDanNames2 = new JSONArray();
                        for (int i1 = 0; i1 < caiDanNames.size(); i1++) {
                            caiDanNames2.put(caiDanNames.get(i1));
                        }
                        jsonObject.put("caiDanNames", caiDanNames2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String[] senderImages = new String[]{
                            headName
                    };
                    String[] giftImages = new String[caiDanNames.size()];
                    showLuaAnimWithImages(LUA_EL_MODULE, jsonObject.toString(), caiDanNames.toArray(giftImages), senderImages);
                }

                // Two seconds later the handler receives message 131 carrying the child gifts.
                if (handler != null) {
                    Message message = this.handler.obtainMessage(131, giftlist);
                    this.handler.sendMessageDelayed(message, 2000L);
                }
            }
        }
    }

    private boolean hasCachedScript() {
        return FileHelper.pathExists(LuaResourceManager.getInstance().getScriptPath());
    }

    /**
     * Prefers a downloaded script in the Lua directory when LuaResourceManager's script path
     * exists, and otherwise falls back to the bundled "EasyLive.lua" asset. scriptLoaded is set
     * either way. GiftDownloadCallback calls this again after each download.
     */
    public void loadScript() {
        if (cocosHost != null) {
            if (hasCachedScript()) {
                cocosHost.loadEasyliveScript(StorageUtils.getLuaDir(), LuaResourceManager.getInstance().getScriptName());
            } else {
                loadAssetScript();
            }
            scriptLoaded = true;
        }
    }

    private void loadAssetScript() {
        if (cocosHost != null) {
            cocosHost.loadAssetScript("EasyLive.lua");
            scriptLoaded = true;
        }
    }

    /**
     * When neither image array is given, the Lua module is called directly. Otherwise each image
     * the preloader reports is cached under the MD5 hex of its URL as it arrives. On completion
     * each gift image is read from the gift directory file named by its MD5 and cached again under
     * the raw URL, and only then does the animation start. Both callbacks recheck isCocosActive
     * because the overlay may have been hidden or destroyed while loading.
     */
    private void showLuaAnimWithImages(final String module, final String jsonParam, final String[] giftUrls, final String[] headerUrls) {
        if (EmptyUtils.isNull(giftUrls) && EmptyUtils.isNull(headerUrls)) {
            cocosHost.showLuaAnim4El(module, jsonParam);
        } else {
            ResourcePreloader.getInstance().preload(activity, giftUrls, headerUrls,
                    new ResourcePreloader.ImageLoadListener() {
                        @Override
                        public void onImageLoaded(String url, Bitmap bitmap) {
                            if (isCocosActive()) {
                                String md5 = StorageUtils.md5Hex(url);
                                cocosHost.setTextureCache(md5, ImageUtils.bitmapToBytes(bitmap));
                            }
                        }
                    },
                    new Subscriber() {
                        @Override
                        public void onSubscribe(Subscription subscription) {
                        }

                        // The animation starts only from onComplete; onSubscribe, onNext and
                        // onError do nothing.
                        @Override
                        public void onNext(Object o) {
                        }

                        @Override
                        public void onError(Throwable th) {
                        }

                        @Override
                        public void onComplete() {
                            if (isCocosActive()) {
                                if (EmptyUtils.isNotNull(giftUrls)) {
                                    for (String url : giftUrls) {
                                        String md5 = StorageUtils.md5Hex(url);
                                        String giftDir = StorageUtils.getGiftDir();
                                        cocosHost.setTextureCache(url, ImageUtils.readFileBytes(giftDir + File.separator + md5));
                                    }
                                }
                                cocosHost.showLuaAnim4El(module, jsonParam);
                            }
                        }
                    });
        }
    }

    /**
     * The download is keyed by the gift's show type; the callback keeps the gift so it can be
     * played once the download finishes.
     */
    private void downloadGift(EasyLiveMessageGift gift) {
        GiftDownloadCallback giftDownloadCallback = new GiftDownloadCallback(gift);
        LuaResourceManager.getInstance().download(gift.getShowtype(), giftDownloadCallback, false);
    }

    private boolean hasLuaAnim(EasyLiveMessageGift gift) {
        return LuaResourceManager.getInstance().hasLuaAnim(gift.getShowtype());
    }

    private boolean hasSearchPath(EasyLiveMessageGift gift) {
        return LuaResourceManager.getInstance().hasSearchPath(gift.getShowtype());
    }

    private String getSearchPath(EasyLiveMessageGift gift) {
        return LuaResourceManager.getInstance().getSearchPath(gift.getShowtype());
    }

    /**
     * Uses the same LuaResourceManager lookup as gifts, keyed by the seat show type.
     */
    private String getSeatSearchPath(int seatShowType) {
        return LuaResourceManager.getInstance().getSearchPath(seatShowType);
    }

    public void showWorldMessage(WorldWildMessage worldWildMsg) {
        if (activity == null || !isCocosActive()) return;
        // A world message missing its nickname, body or head photo is logged and dropped.
        if (TextUtils.isEmpty(worldWildMsg.nickname) || TextUtils.isEmpty(worldWildMsg.msgbody) || TextUtils.isEmpty(worldWildMsg.headphoto)) {
            Logger.log(TAG, "onReceiveWorldWildMsg data error===");
            return;
        }
        String smallIconUrl = ImageManager.toTypedUrl(worldWildMsg.headphoto, ImageManager.ImageType.SMALL);

        cocosHost.elShowBarrageAnimation(smallIconUrl, "" + worldWildMsg.userid, worldWildMsg.nickname, worldWildMsg.userlevel,
                worldWildMsg.msgbody, 0, 1, audioChatMode ? 1 : 2, 0, CommonUtil.isEmpty(worldWildMsg.redirecturl) ? "" : worldWildMsg.redirecturl);
    }

    public void showTopAd(String url, String smallintro, String bigintro, String bluntword, long timelong) {
        if (activity == null || !isCocosActive()) return;
        // Null strings become empty, but bluntword is passed as given. The duration is converted
        // from milliseconds to seconds, so 5000 becomes 5.0f.
        cocosHost.elShowTopAdAnim(url == null ? "" : url, smallintro == null ? "" : smallintro, bigintro == null ? "" : bigintro, bluntword, timelong / 1000f);
    }

    /**
     * Stored first so initSuccess can apply the mode if the overlay is not active yet.
     */
    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
        applyScreenMode(screenMode);
    }

    private void applyScreenMode(int screenMode) {
        if (activity == null || !isCocosActive()) return;
        cocosHost.setScreenMode(screenMode);
    }

    /**
     * 热门分组
     *
     * @param generalAnimationMessage
     */
    public void showHotCard(GeneralAnimationMessage generalAnimationMessage) {
        // Show type 1005. The giftName comes from a formatted string resource filled with the
        // group level.
        if (activity == null || !isCocosActive()) return;
        JSONObject object = new JSONObject();
        try {
            object.put("showType", 1005);
            object.put("amount", 1);
            object.put("giftName", ResourceUtils.getString(R.string.el_hot_card_png, generalAnimationMessage.grouplevel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cocosHost.showLuaAnim4El(LUA_EL_MODULE, object.toString());
    }


    /**
     * Links a LuaResourceManager download to the gift that triggered it. Either callback acts
     * visibly only when the current user is the gift's target.
     */
    private class GiftDownloadCallback extends AbstractDownloadListener {

        private EasyLiveMessageGift gift;

        private GiftDownloadCallback(EasyLiveMessageGift gift) {
            this.gift = gift;
        }

        @Override
        public void onSuccess(Object obj) {
            // Reloads the script, then posts the gift animation, checking again before it plays
            // that the overlay is still active.
            super.onSuccess(obj);
            loadScript();
            String targetId = String.valueOf(UserSession.getUserInfo().getUserId());
            if (targetId.equals(gift.getTargetId())) {
                SerializableUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCocosActive()) return;
                        showGiftAnim(gift);
                    }
                });
            }
        }

        @Override
        public void onProgress(int progress) {
            // Reports a stats event labelled with the progress value and, for the target user,
            // shows a long toast built from the download-error string with the sender and gift
            // names.
            super.onProgress(progress);
            StatsUtils.onEventWithLabel(activity, "hot_gift_download_error", String.valueOf(progress));

            String targetId = String.valueOf(UserSession.getUserInfo().getUserId());
            if (targetId.equals(gift.getTargetId())) {
                SerializableUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast(ResourceUtils.getString(R.string.el_live_gift_download_error_anchor, gift.getSenderName(), gift.getGiftname()));
                    }
                });
            }
        }
    }

}

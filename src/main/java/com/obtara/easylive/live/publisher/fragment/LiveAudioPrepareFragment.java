/*
 * Runs the setup screen for an audio broadcast: it offers a horizontal strip of background images
 * and remembers the chosen one between broadcasts. The strip first shows six built-in backgrounds,
 * restoring the saved choice from preferences, and then loadBgItems prepends backgrounds fetched
 * from the server and re-applies the saved choice. The current choice is held in selectedBgItem
 * and handed to publishComponent, which receives it again in onCityResolved as the session image
 * key with ".png" appended. When the session is created, readyChecker starts sharing, and its
 * share callback leads to onDelayedResume, which posts the anchor-fragment event.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.tortavio.live.R;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.publisher.adapter.AudioBgAdapter;
import com.obtara.easylive.live.publisher.component.LiveFragmentNavigator;
import com.obtara.easylive.live.publisher.component.LiveShareComponent;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.model.AudioLivePrepareBgItem;
import com.obtara.easylive.model.ElShowAnchorFragmentEvent;
import com.obtara.easylive.model.live.AudioBgItem;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.LocationHelper;
import com.obtara.easylive.utils.StatsUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LiveAudioPrepareFragment extends LivePrepareBaseFragment {

    private AudioBgAdapter bgAdapter;
    /**
     * Key of the background saved by the last started broadcast; it is read in onViewReady and
     * matched again after the server list arrives.
     */
    private String savedBgImageKey;
    /**
     * The background that will be used; it starts as the first built-in item and is replaced on
     * restore, on click and after the server list loads.
     */
    private AudioBgItem selectedBgItem;

    /**
     * Built-in backgrounds, each holding an image key plus a large and a small drawable; the
     * server list is appended in front of these, so they always sit at the end of the strip.
     */
    private static List<AudioBgItem> DEFAULT_BG_ITEMS = new ArrayList<AudioBgItem>() {
        {
            add(new AudioBgItem("http://aliimg.changbalive.com/photo/banner/9e99a6eb3f2bcf4a9a5203ff1dc5b615.png",
                    R.drawable.el_audio_bg_1,
                    R.drawable.el_audio_bg_1_mini));
            add(new AudioBgItem("http://aliimg.changbalive.com/photo/banner/a24e7eac49da76e4400f36ac742f3dc7.png",
                    R.drawable.el_audio_bg_2,
                    R.drawable.el_audio_bg_2_mini));
            add(new AudioBgItem("http://aliimg.changbalive.com/photo/banner/070baf3e48baef2393e4738248e69a4c.png",
                    R.drawable.el_audio_bg_3,
                    R.drawable.el_audio_bg_3_mini));
            add(new AudioBgItem("http://aliimg.changbalive.com/photo/banner/acfa16648a91367d75d5286b411c8ad1.png",
                    R.drawable.el_audio_bg_4,
                    R.drawable.el_audio_bg_4_mini));
            add(new AudioBgItem("http://aliimg.changbalive.com/photo/banner/e1970c04ad3faa220d05646a5a7c155f.png",
                    R.drawable.el_audio_bg_5,
                    R.drawable.el_audio_bg_5_mini));
            add(new AudioBgItem("http://aliimg.changbalive.com/photo/banner/1716a26ab46655e9611a45b242bafcf6.png",
                    R.drawable.el_audio_bg_6,
                    R.drawable.el_audio_bg_6_mini));
        }
    };
    private ImageView bgImageView;

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.el_audio_live_fragment_prepare, null, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        bgImageView = view.findViewById(R.id.iv_audio_live_prepare_bg);
        RecyclerView selectRecyclerView = view.findViewById(R.id.el_audio_live_prepare_recy);

        // Horizontal, non-reversed list; the transparent divider only adds 10 dip of spacing
        // between thumbnails.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        selectRecyclerView.setLayoutManager(layoutManager);
        selectRecyclerView.addItemDecoration(new DividerDecoration.DividerBuilder(getActivity())
                .color(getResources().getColor(R.color.el_transparent))
                .sizeRes(R.dimen.dimen_10_dip)
                .build());

        bgAdapter = new AudioBgAdapter(DEFAULT_BG_ITEMS, bgItemClickListener, getActivity());
        selectRecyclerView.setAdapter(bgAdapter);

        // Reads the key that onStartLive writes under the same preference name.
        savedBgImageKey = SPUtils.getInstance().getString("audio_bg_res", "");
        selectedBgItem = DEFAULT_BG_ITEMS.get(0);
        Uri savedBgUri = null;

        // The loop has no break, so if two built-in items shared a key, the last one would win;
        // each match renders its large image into the background view.
        for (int i = 0; i < DEFAULT_BG_ITEMS.size(); i++) {
            if (savedBgImageKey.equals(DEFAULT_BG_ITEMS.get(i).getImageKey())) {
                selectedBgItem = DEFAULT_BG_ITEMS.get(i);
                DEFAULT_BG_ITEMS.get(i).renderBigImage(getActivity(), bgImageView);
                savedBgUri = DEFAULT_BG_ITEMS.get(i).getBigImageUri();
            }
        }

        // savedBgUri stays null when no built-in key matched, so the first built-in image and
        // thumbnail are marked as selected until the server list can supply a match.
        if (savedBgUri == null) {
            //保存的背景不在默认背景中，先显示第一张默认图
            bgImageView.setImageResource(R.drawable.el_audio_bg_1);
            bgAdapter.selectByImageKey(DEFAULT_BG_ITEMS.get(0).getImageKey());
        } else {
            bgAdapter.selectByImageKey(savedBgImageKey);
        }
        bgAdapter.notifyDataSetChanged();
        // Called after the built-in selection is shown, so the screen is never blank while the
        // request is in flight.
        loadBgItems();

        // Finishing a share resumes the normal flow through onDelayedResume, which posts the event
        // that shows the anchor screen.
        readyChecker.setShareCallback(new LiveShareComponent.ShareCallback() {
            @Override
            public void onShareFinished() {
                onDelayedResume();
            }
        });
    }

    private View.OnClickListener bgItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's id is used as the index into the adapter's current list, so the
            // adapter must give each item view its position as its id.
            int selectPosition = v.getId();
            selectedBgItem = bgAdapter.getItems().get(selectPosition);
            selectedBgItem.renderBigImage(getActivity(), bgImageView);
            // The choice goes to the publisher at once but is saved to preferences only in
            // onStartLive, so a background picked without starting a broadcast is not
            // remembered.
            publishComponent.setAudioBgItem(selectedBgItem);
            bgAdapter.selectByImageKey(selectedBgItem.getImageKey());
            bgAdapter.notifyDataSetChanged();
        }
    };

    private void loadBgItems() {
        // The request is bound to this fragment's lifecycle, so the success callback is not
        // expected to run on a destroyed view.
        ApiClient.getInstance().getRoomService()
                .getAudioRoomBgImgs().compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver2<List<AudioLivePrepareBgItem>>() {
                    @Override
                    public void onSuccess(List<AudioLivePrepareBgItem> audioLivePrepareBgItems) {

                        //云端背景排在默认背景之前
                        List<AudioBgItem> bgs = new ArrayList<>();
                        for (int i = 0; i < audioLivePrepareBgItems.size(); i++) {
                            AudioLivePrepareBgItem item = audioLivePrepareBgItems.get(i);
                            bgs.add(new AudioBgItem(item.bigimg, item.smallimg));
                        }
                        // Because the six built-in items are appended, bgs is never empty, and
                        // bgs.get(0) in the fallback below is always valid even when the server
                        // returns nothing.
                        bgs.addAll(DEFAULT_BG_ITEMS);

                        bgAdapter.setItems(bgs);
                        bgAdapter.selectByImageKey(savedBgImageKey);

                        boolean selected = false;
                        // Stops at the first matching key, so a server item with the saved key
                        // takes precedence over a built-in one with the same key.
                        for (int i = 0; i < bgs.size(); i++) {
                            if (savedBgImageKey.equals(bgs.get(i).getImageKey())) {
                                selected = true;
                                selectedBgItem = bgs.get(i);
                                publishComponent.setAudioBgItem(selectedBgItem);
                                selectedBgItem.renderBigImage(getActivity(), bgImageView);
                                break;
                            }
                        }
                        // No saved match: the first entry is used, which is the first server
                        // background, or the first built-in one if the server list was empty.
                        if (!selected) {
                            selectedBgItem = bgs.get(0);
                            publishComponent.setAudioBgItem(selectedBgItem);
                            selectedBgItem.renderBigImage(getActivity(), bgImageView);
                            bgAdapter.selectByImageKey(selectedBgItem.getImageKey());
                        }
                        bgAdapter.notifyDataSetChanged();

                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Location updates are stopped here because onCityResolved only needs them while the
        // prepare screen is attached.
        LocationHelper.stopLocation();
    }

    @Override
    protected void onCityResolved(String city) {
        // The chosen background reaches the session as its image key plus ".png"; longitude and
        // latitude come from the stored user location, and title and topic from
        // shareLocationHelper.
        publishComponent.createSession(city, shareLocationHelper.getTitle(),
                UserSession.getLocation().getLongitude(), UserSession.getLocation().getLatitude(),
                shareLocationHelper.getTopicId(), 2, selectedBgItem.getImageKey() + ".png",
                new PublishStudio.SessionCallback() {

                    @Override
                    public void onResult(boolean succ) {
                        // The loading dialog is hidden on both success and failure; only success
                        // goes on to the share step, whose callback is set in onViewReady.
                        LiveBaseActivity activity = (LiveBaseActivity) getActivity();
                        if (activity != null) {
                            activity.hideLoadingDialog();
                        }
                        if (succ) {
                            readyChecker.onShareChannelClick(publishComponent.getSessionId(),
                                    publishComponent.getAnchorId());
                        }
                    }
                });
    }

    @Override
    protected void onStartLive() {
        StatsUtils.onEvent(getActivity(), "\u5f00\u64ad_\u8bed\u97f3_\u7535\u53f0\u5f00\u59cb\u76f4\u64ad");

        // Persisting only here means the saved key always belongs to a background that was
        // actually broadcast with.
        SPUtils.getInstance().put("audio_bg_res", selectedBgItem.getImageKey());
    }

    @Override
    protected void initViewState() {
        // Hands the current background to the publisher even when the user never clicks one.
        publishComponent.setAudioBgItem(selectedBgItem);
        //保存首次进入语音直播位置是否已同意权限的字段
        boolean needCheckLocation = SPUtils.getInstance().getBoolean("first_show_location_anchor" + DeviceUtils.getDeviceId(), true)
                && ActivityCompat.checkSelfPermission(publishActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        // Missing microphone permission always triggers the request; missing location triggers it
        // only on the first entry.
        if (ActivityCompat.checkSelfPermission(publishActivity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED || needCheckLocation) {
            // Cleared before the request screen opens, so the location-only prompt is shown at
            // most once per device id.
            SPUtils.getInstance().put("first_show_location_anchor" + DeviceUtils.getDeviceId(), false);
            LiveFragmentNavigator.showPermissionRequest(false, getActivity());
        }
    }

    @Override
    protected void onDelayedResume() {
        super.onDelayedResume();
        // The event value 2 is the same one this fragment passes as the session type in
        // onCityResolved.
        EventBus.getDefault().post(new ElShowAnchorFragmentEvent(2));
    }

}

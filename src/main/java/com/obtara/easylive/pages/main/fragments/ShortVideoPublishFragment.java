/*
 * Lets the user publish a short video: they pick a local video, write a one-line caption and
 * optionally pick one topic, and the fragment then shows upload progress. Topics come from the
 * server in loadTopics or back from the more-topics screen, and both paths share the topics list
 * and selectedTopic. The video comes back from the chooser screen through onActivityResult and
 * fills videoPath, coverPath and videoDuration. Publishing hands these to VideoUploader, and
 * progress returns as UploadEvent posts on EventBus, which either update the overlay, reset the
 * form or finish the host activity.
 */
package com.obtara.easylive.pages.main.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.model.UploadEvent;
import com.obtara.easylive.model.shortvideo.ShortVideoTopic;
import com.obtara.easylive.net.network.NetworkMonitor;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.pages.main.activitys.ShortVideoChooseActivity;
import com.obtara.easylive.pages.main.activitys.ShortVideoMoreTopicActivity;
import com.obtara.easylive.pages.main.activitys.ShortVideoPreviewActivity;
import com.obtara.easylive.recivers.ShortVideoNetWorkChangeReceiver;
import com.obtara.easylive.ui.widget.CircularProgressView;
import com.obtara.easylive.ui.widget.EmotionEditText;
import com.obtara.easylive.ui.widget.MyTitleBar;
import com.obtara.easylive.ui.widget.TagGroup;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.VideoUploader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShortVideoPublishFragment extends BaseFragment {
    private TagGroup topicGroup;//话题标签组
    private MyTitleBar titleBar;//标题栏
    private EmotionEditText contentEdit;//作品文案
    private TextView moreTopicTv;//更多话题
    private ImageView videoIv;
    private RelativeLayout videoChooseLayout;//选择视频布局
    private TextView videoTv;//选择视频提示
    private TextView publishTv;//确定，发布
    private ImageView coverIv;//预览图封面

    private TextView rechooseTv;//重新选择
    private ImageView pauseIv;//选择完视频后显示播放暂停
    private String videoPath;//选择完视频地址
    private String coverPath;//选择完视频预览图封面
    private int videoDuration;
    private ViewStub uploadStub;//上传进度及返回按钮布局
    private View uploadView;
    private CircularProgressView uploadProgressView;//上传进度
    private TextView uploadProgressTv;//上传进度百分比
    private TextView uploadBackTv;//上传返回


    /**
     * Holds every known topic, though the tag group shows at most its first three; it is replaced,
     * not refilled, when new data arrives.
     */
    private ArrayList<ShortVideoTopic> topics = new ArrayList<>();
    /**
     * Index into topics of the selected topic after returning from the more-topics screen, or -1
     * when none is selected there.
     */
    private int selectedIndex = -1;//默认选中话题
    /**
     * Topic sent with the upload; when it is null an empty topic id is sent.
     */
    private ShortVideoTopic selectedTopic;//选中的话题
    protected ShortVideoNetWorkChangeReceiver networkReceiver;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be found right after inflation, because initViews reads them all from
        // rootView.
        rootView = inflater.inflate(R.layout.el_fragment_short_video_publish, container, false);
        // Also wires listeners and starts the topic request, so this must stay after rootView is
        // set.
        initViews();
        return rootView;
    }

    private void initViews() {
        titleBar = (MyTitleBar) rootView.findViewById(R.id.short_video_publish_titlebar);
        titleBar.setSimpleMode(ResourceUtils.getString(com.tortavio.live.R.string.el_short_video_publish_title));
        DeviceUtils.adjustForStatusBar(this.getContext(), titleBar.getLayoutParams(), titleBar);
        topicGroup = (TagGroup) rootView.findViewById(R.id.short_video_topic_tg);
        contentEdit = (EmotionEditText) rootView.findViewById(R.id.short_video_publish_content_et);
        moreTopicTv = (TextView) rootView.findViewById(R.id.short_video_more_topic);
        videoChooseLayout = (RelativeLayout) rootView.findViewById(R.id.short_video_publish_video_choose_rl);
        videoTv = (TextView) rootView.findViewById(R.id.short_video_publish_video_tv);
        rechooseTv = (TextView) rootView.findViewById(R.id.short_video_publish_video_rechoose_tv);
        videoIv = (ImageView) rootView.findViewById(R.id.short_video_publish_video_iv);
        pauseIv = (ImageView) rootView.findViewById(R.id.short_video_publish_video_pause_iv);
        publishTv = (TextView) rootView.findViewById(R.id.short_video_publish_tv);
        coverIv = (ImageView) rootView.findViewById(R.id.short_video_publish_video_cover_iv);
        initListeners();
        loadTopics();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The EventBus registration and the network receiver are both undone in onDestroyView, so
        // adding one here without removing it there leaves a stale subscriber.
        EventBus.getDefault().register(this);
        // Listens for Wi-Fi state, network state and connectivity broadcasts while the view
        // exists.
        networkReceiver = new ShortVideoNetWorkChangeReceiver(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(networkReceiver);
    }

    //添加点击事件
    private void initListeners() {
        topicGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(View v, String tag) {
                StatsUtils.onEvent(getActivity(), "video_topic_click");
                onTagSelected(v, tag);
            }
        });

        moreTopicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ShortVideoMoreTopicActivity.class);
                // Sends the full topic list, not only the three shown, so the other screen can
                // show and change every selection.
                intent.putExtra("topics", topics);
                // 1098 must match the more-topics branch in onActivityResult.
                startActivityForResult(intent, 1098);
            }
        });

        videoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoChooser();
            }
        });
        rechooseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoChooser();
            }
        });
        // The play icon only opens the preview once a video path is set, since it stays hidden
        // until a video is chosen.
        pauseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(videoPath)) {
                    ShortVideoPreviewActivity.start(getActivity(), videoPath, videoDuration);
                }
            }
        });

        //发布
        publishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsUtils.onEvent(getActivity(), "video_publish_click");
                // A caption made only of spaces counts as empty, because it is trimmed before the
                // check.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastUtil.showShortToast(ResourceUtils.getString(com.tortavio.live.R.string.el_short_video_publish_content_empty_hint));
                } else {
                    // The network is checked only at the moment of tapping; a later loss is
                    // handled by onUploadEvent.
                    if (NetworkMonitor.isNetworkAvailable()) {
                        startUpload();
                    } else {
                        ToastUtil.showLongToast("请检查网络状态");
                    }
                }
            }
        });

        // Keeps the first existing filter of the edit text and adds a newline stripper, so the
        // edit text must already have at least one filter or this throws
        // ArrayIndexOutOfBoundsException.
        contentEdit.setFilters(new InputFilter[]{contentEdit.getFilters()[0], new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Strips CRLF and LF pairs from typed or pasted text, for example "a\nb" becomes
                // "ab"; a lone carriage return is not removed.
                return source.toString().replaceAll("(\\r\\n|\\n)", "");          //禁止换行
            }
        }});
    }

    private void startUpload() {
        // The overlay stub can be inflated only once, so later publishes reuse the stored views.
        if (uploadView == null) {
            uploadStub = (ViewStub) rootView.findViewById(R.id.short_video_upload_vs);
            uploadView = uploadStub.inflate();
            uploadProgressView = (CircularProgressView) uploadView.findViewById(R.id.shotr_video_upload_progress_view);
            uploadProgressTv = (TextView) uploadView.findViewById(R.id.shotr_video_upload_progress_tv);
            uploadBackTv = (TextView) uploadView.findViewById(R.id.shotr_video_upload_back);
            uploadBackTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving during an upload closes the host activity.
                    getActivity().finish();
                }
            });
        }
        // Resets the progress label to 0% each time an upload starts, because a reused overlay
        // still shows the old value.
        uploadProgressTv.setText(String.format(getString(com.tortavio.live.R.string.el_short_video_publish_progress), "0%"));
        uploadView.setVisibility(View.VISIBLE);
        // The upload takes the caption untrimmed and reports back through UploadEvent.
        VideoUploader.requestSignAndUpload(this, contentEdit.getText().toString(), videoPath, selectedTopic == null ? "" : selectedTopic.getId());
    }

    private void openVideoChooser() {
        Intent intent = new Intent(getContext(), ShortVideoChooseActivity.class);
        // 1099 must match the video branch in onActivityResult.
        startActivityForResult(intent, 1099);
    }

    /**
     * Tapping the selected topic clears it; tapping another topic moves the selection there, so at
     * most one topic is selected.
     */
    private void onTagSelected(View tagView, String tagName) {
        Object tag = tagView.getTag();
        // Tags without a ShortVideoTopic attached are ignored.
        if (tag instanceof ShortVideoTopic) {
            ShortVideoTopic selectTag = (ShortVideoTopic) tag;
            if (selectTag.ismSelected()) {//取消选择
                selectedTopic = null;
                selectTag.setmSelected(false);
                // Resets the stored background to 0 so a redraw shows no highlight.
                selectTag.setTagBg(0);
                ((TagGroup.TagView) tagView).setTextColor(ResourceUtils.getColor(R.color.base_txt_gray1));
                tagView.setBackgroundResource(R.drawable.el_corner_transparent_other);
            } else {//选择
                // The old selection has to be cleared before the new one is marked, or
                // clearOtherSelection would find and unmark the topic just chosen.
                clearOtherSelection();
                selectedTopic = selectTag;
                selectedTopic.setTagBg(com.tortavio.live.R.drawable.el_corner_red_other);
                selectTag.setmSelected(true);
                ((TagGroup.TagView) tagView).setTextColor(ResourceUtils.getColor(R.color.el_base_red_text_color));
                tagView.setBackgroundResource(com.tortavio.live.R.drawable.el_corner_red_other);
            }
        }
    }

    /**
     * Unmarks the first selected topic it finds and stops there, which works because the tap
     * handler never leaves more than one selected.
     */
    private void clearOtherSelection() {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).ismSelected()) {
                topics.get(i).setmSelected(false);
                topics.get(i).setTagBg(R.drawable.el_corner_transparent_other);
                // The index is also used as the child position, but only the first three topics
                // have tag views, so later indexes may return null.
                TagGroup.TagView tagView = topicGroup.getChildAt(i);
                if (tagView != null) {
                    tagView.setTextColor(ResourceUtils.getColor(R.color.base_txt_gray1));
                    tagView.setBackgroundResource(R.drawable.el_corner_transparent_other);
                }
                break;
            }
        }
    }

    private void loadTopics() {
        ApiClient.getInstance().getLiveApiService().getVideoTopics()
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<ArrayList<ShortVideoTopic>>() {
                    @Override
                    public void onSuccess(ArrayList<ShortVideoTopic> topicArrayList) {
                        // A null body leaves the current topics and tags as they are.
                        if (topicArrayList == null) {
                            return;
                        }
                        topics.clear();
                        topics = topicArrayList;
                        // Three or fewer topics all fit, so the "more" link is hidden; with five
                        // topics the first three are shown and the link shows.
                        if (topicArrayList.size() <= 3) {
                            moreTopicTv.setVisibility(View.GONE);
                            topicGroup.setTags(topics, 1);
                        } else {
                            topicGroup.setVisibility(View.VISIBLE);
                            moreTopicTv.setVisibility(View.VISIBLE);
                            topicGroup.setTags(topics.subList(0, 3), 1);
                        }
                    }
                });

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results from either screen change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1098) {//更多话题
                if (data == null) {
                    return;
                }
                // The result uses the key "topic", while the request sent "topics".
                ArrayList<ShortVideoTopic> list = (ArrayList<ShortVideoTopic>) data.getSerializableExtra("topic");
                if (list != null) {
                    // Without a returned list, the current topics are shown again and their flags
                    // decide the selection.
                    topics = list;
                }
                // Same split as in loadTopics, so the first three tags stay in sync with the list.
                if (topics.size() <= 3) {
                    moreTopicTv.setVisibility(View.GONE);
                    topicGroup.setTags(topics, 1);
                } else {
                    topicGroup.setVisibility(View.VISIBLE);
                    moreTopicTv.setVisibility(View.VISIBLE);
                    topicGroup.setTags(topics.subList(0, 3), 1);
                }
                // Takes the first topic whose flag is set; for example, if only index 4 is
                // flagged, selectedIndex becomes 4 and that topic is used for the upload even
                // though its tag is not shown.
                for (int i = 0; i < topics.size(); i++) {
                    if (topics.get(i).ismSelected()) {
                        selectedIndex = i;
                        break;
                    } else {
                        selectedIndex = -1;
                    }
                }
                if (selectedIndex != -1) {
                    selectedTopic = topics.get(selectedIndex);
                } else {
                    selectedTopic = null;
                }
            } else if (requestCode == 1099) {//选择本地视频
                if (data == null) {
                    return;
                }
                videoPath = data.getStringExtra("videoPath");
                coverPath = data.getStringExtra("coverPath");
                // Defaults to 0 when the chooser sends no duration.
                videoDuration = data.getIntExtra("videoDuration", 0);
                // An empty path leaves the form as it was, with publish still disabled.
                if (!TextUtils.isEmpty(videoPath)) {
                    showSelectedVideo();
                }
            }
        }
    }

    /**
     * Swaps the prompt for the cover frame, play and re-choose controls and enables publishing;
     * resetUploadState undoes each of these steps.
     */
    private void showSelectedVideo() {
        videoTv.setVisibility(View.GONE);
        videoIv.setVisibility(View.GONE);
        rechooseTv.setVisibility(View.VISIBLE);
        pauseIv.setVisibility(View.VISIBLE);
        publishTv.setEnabled(true);
        coverIv.setVisibility(View.VISIBLE);
        // The cover is taken from a frame of the video file, not from coverPath.
        ImageManager.loadFrameCropped(coverIv, videoPath, getContext());
    }


    /**
     * The event is still posted to the activity's UI thread, so views are touched only there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadEvent(final UploadEvent event) {
        if (event != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 上传状态：2 失败，0 上传中，1 完成
                    if (event.mUploadStatus == 2) {
                        resetUploadState();
                    } else if (event.mUploadStatus == 0) {
                        // Losing the network mid-upload clears the form and warns the user, but
                        // the progress lines below still run for this event.
                        if (!NetworkMonitor.isNetworkAvailable()) {
                            resetUploadState();
                            ToastUtil.showLongToast("请检查网络状态重新上传");
                        }
                        // mProgress is in tenths of a percent, so 537 shows as 53.7%.
                        uploadProgressTv.setText(String.format(getString(com.tortavio.live.R.string.el_short_video_publish_progress), String.valueOf(event.mProgress / 10f)) + "%");
                        uploadProgressView.setProgress(event.mProgress / 10f);
                    } else if (event.mUploadStatus == 1) {
                        finishHostActivity();
                    }
                }
            });
        }
    }

    /**
     * Does nothing until the overlay has been inflated by a publish, so a failure event before
     * that leaves the form unchanged.
     */
    private void resetUploadState() {
        if (uploadView != null) {
            uploadView.setVisibility(View.GONE);
            // Clearing the path also stops the play icon from opening a preview, since its handler
            // checks for an empty path.
            videoPath = "";
            coverPath = "";
            videoDuration = 0;
            videoTv.setVisibility(View.VISIBLE);
            videoIv.setVisibility(View.VISIBLE);
            rechooseTv.setVisibility(View.GONE);
            pauseIv.setVisibility(View.GONE);
            publishTv.setEnabled(false);
            coverIv.setImageResource(R.drawable.transparent_background);
            coverIv.setVisibility(View.GONE);
        }
    }
}

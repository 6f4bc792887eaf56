/*
 * Lets the user pick a local MP4 video and returns it to the calling activity. initData queries
 * MediaStore for video/mp4 entries, newest first, inside an Rx stream, keeps those between 10
 * seconds and 3 minutes, and shows them in a three-column grid or an empty view. Picking an item
 * checks in a second stream whether the file is H.264. If it is, the paths and duration go back as
 * RESULT_OK extras and the activity finishes; if not, a toast asks for another video. Both streams
 * use views and uploadHelper that onViewReady creates.
 */
package com.obtara.easylive.pages.main.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContentResolverCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.songstudio.shortvideo.UploadVideoHelper;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.model.shortvideo.LocalVideo;
import com.obtara.easylive.pages.main.adapter.LocalVideoAdapter;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.widget.GridSpacingDecoration;
import com.obtara.easylive.ui.widget.MyTitleBar;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class ShortVideoChooseFragment extends BaseFragment {

    private LocalVideoAdapter localVideoAdapter;
    private PullToRefreshView videoListView;
    /**
     * Opened and closed within one loadLocalVideos run.
     */
    private Cursor videoCursor;
    private Uri videoContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Columns read per row: row id, file path and duration in milliseconds.
     */
    private String[] videoProjection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
    /**
     * Replaced by a new signal on every query.
     */
    private CancellationSignal cancellationSignal;
    /**
     * The "?" is bound to mimeTypeArgs, so only rows whose MIME type is exactly "video/mp4" are
     * returned.
     */
    private String mimeTypeSelection = MediaStore.Video.Media.MIME_TYPE + " =? ";
    private String[] mimeTypeArgs = {"video/mp4"};
    /**
     * Newest first, by the time each file was added to the media store.
     */
    private String sortOrder = MediaStore.Video.Media.DATE_ADDED + " desc";
    private String[] thumbnailProjection = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
    private UploadVideoHelper uploadHelper;
    private View emptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.el_fragment_short_video_choose, container, false);
    }

    @Override
    protected void onViewReady(View contentView, Bundle savedInstanceState) {
        super.onViewReady(contentView, savedInstanceState);
        MyTitleBar titleBar = (MyTitleBar) contentView.findViewById(R.id.short_video_choose_titlebar);
        titleBar.setSimpleMode(ResourceUtils.getString(com.tortavio.live.R.string.el_short_video_choose_title));
        DeviceUtils.fitStatusBar(getContext(), titleBar.getLayoutParams(), titleBar);
        videoListView = (PullToRefreshView) contentView.findViewById(R.id.short_video_rv);
        // Pull-to-refresh is turned off; the list is filled once from the local media store.
        videoListView.setSwipeEnable(false);
        localVideoAdapter = new LocalVideoAdapter(getContext());
        videoListView.setAdapter(localVideoAdapter);
        videoListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The 2 dp left padding, together with GridSpacingDecoration, sets the grid gaps.
        int px = SizeUtils.dip2px(getContext(), 2);
        videoListView.getRecyclerView().setPadding(px, 0, 0, 0);
        videoListView.getRecyclerView().addItemDecoration(new GridSpacingDecoration(getContext()));
        localVideoAdapter.setOnVideoSelectListener(new LocalVideoAdapter.OnVideoSelectListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onVideoSelected(final String videoPath, final String coverPath, final int duration) {
                // The H.264 check on the file runs inside the stream rather than directly in the
                // click callback.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        boolean h264 = uploadHelper.isH264(videoPath);
                        e.onNext(h264);
                        e.onComplete();
                    }
                }).compose(RxTransformers.applyLifecycle(ShortVideoChooseFragment.this)).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            Intent intent = new Intent();
                            // Null paths become empty strings, so the caller always finds both
                            // string extras.
                            intent.putExtra("videoPath", videoPath == null ? "" : videoPath);
                            intent.putExtra("coverPath", coverPath == null ? "" : coverPath);
                            intent.putExtra("videoDuration", duration);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            ToastUtil.showShortToast("请重新选择视频，该视频格式暂不支持哟~");
                        }
                    }
                });

            }
        });
        uploadHelper = new UploadVideoHelper();
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        loadLocalVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @SuppressLint("CheckResult")
    private void loadLocalVideos() {
        Observable.create(new ObservableOnSubscribe<List<LocalVideo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LocalVideo>> observableEmitter) throws Exception {
                List<LocalVideo> videos = new ArrayList<>();
                // Passed to the query so that it can be cancelled.
                cancellationSignal = new CancellationSignal();
                videoCursor = ContentResolverCompat.query(AppContextHolder.getAppContext().getContentResolver(), videoContentUri, videoProjection,
                        mimeTypeSelection, mimeTypeArgs, sortOrder, cancellationSignal);
                Log.i("clm_gg", "choose local video start");
                while (videoCursor.moveToNext()) {
                    // Column indexes come from the projection above; duration is in milliseconds.
                    int duration = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    int filed = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String filedPath = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // only videos between 10 seconds and 3 minutes are offered
                    if (duration != 0 && duration >= 10000 && duration <= 180000) {
                        Log.i("clm_gg", "choose local video starting");
                        LocalVideo localVideo = new LocalVideo();
                        localVideo.setVideoId(filed);
                        localVideo.setDuration(duration);
                        localVideo.setPath(filedPath);
                        videos.add(localVideo);
                    }

                }
                videoCursor.close();
                Log.i("clm_gg", "choose local video end");
                // The whole filtered list is emitted as a single item.
                observableEmitter.onNext(videos);
            }
        }).compose(RxTransformers.applyLifecycle(this))
                .subscribe(new Observer<List<LocalVideo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<LocalVideo> localVideos) {
                        showLocalVideos(localVideos);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed query shows the empty view, the same as finding no videos.
                        showLocalVideos(new ArrayList<LocalVideo>());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void showLocalVideos(List<LocalVideo> localVideos) {
        Log.i("clm_gg", "localVideos size = " + localVideos.size());
        // Without a context, no views can be built, so the host activity is closed instead.
        if (getContext() == null) {
            finishHostActivity();
            return;
        }
        if (localVideos.size() == 0) {
            // The empty view is inflated once and reused on later empty results.
            if (emptyView == null) {
                emptyView = LayoutInflater.from(getContext()).inflate(R.layout.el_empty_layout_white, null, false);
                TextView emptyTv = (TextView) emptyView.findViewById(R.id.empty_tv);
                emptyTv.setText("本地暂无视频数据");
            }
            // It is detached from any earlier parent first, because Android throws
            // IllegalStateException when a view that already has a parent is added again.
            if (emptyView.getParent() != null) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            videoListView.setEmptyView(emptyView);
        } else {
            // A non-empty result goes to the adapter.
            localVideoAdapter.setVideos(localVideos);
        }
    }
}

/*
 * Shows a swipeable pager of one user's photos, starting at a chosen index, and pages further
 * photos in from the server when the last page is reached. The photo list and start index arrive
 * through the intent and must be read before the pager is built, because the adapter is created
 * over the shared photoInfos list and positioned at index. The pager, the load-more callback, the
 * delete callback and saved state all read and change that same list. The title bar's right button
 * opens an action sheet. The photo's owner can delete the current photo; anyone else can save it
 * to the camera folder or report the owner. After a deletion, finishing returns RESULT_OK so the
 * caller can refresh.
 */
package com.obtara.easylive.pages.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tortavio.live.R;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.screenrecord.LiveReportDialogHelper;
import com.obtara.easylive.model.user.BaseCommonResponse;
import com.obtara.easylive.model.user.GalleryListResult;
import com.obtara.easylive.model.user.PhotoInfo;
import com.obtara.easylive.net.downloader.base.DownloadListeners;
import com.obtara.easylive.net.downloader.base.DownloadManager;
import com.obtara.easylive.net.downloader.base.DownloadRequest;
import com.obtara.easylive.net.downloader.task.PlainDownloadTask;
import com.obtara.easylive.pages.personal.adapter.PhotoPagerAdapter;
import com.obtara.easylive.ui.ActionSheet;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.MyTitleBar;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class GalleryViewActivity extends ObtaRaBaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by the adapter, page callbacks and network callbacks; it grows as more photos load
     * and shrinks on deletion.
     */
    private final ArrayList<PhotoInfo> photoInfos = new ArrayList<>();
    private ViewPager photoPager;
    private PhotoPagerAdapter photoAdapter;
    private MyTitleBar titleBar;
    private int userId;
    /**
     * Current page position, kept in step by onPageSelected and written to saved state.
     */
    private int index;
    /**
     * Set once any photo deletion succeeds, and read by finish() to pick the result code.
     */
    boolean photoDeleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupViewPager, since the adapter and initial position depend on the
        // list and index read here.
        readIntentExtras();
        setContentView(R.layout.el_activity_gallery_view, false);
        setupViewPager();
        initTitleBar();
    }

    private void setupViewPager() {
        photoPager = (ViewPager) findViewById(R.id.screen_record_player_vp);
        photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), photoInfos);
        photoPager.setAdapter(photoAdapter);
        photoPager.setCurrentItem(index);
        photoPager.addOnPageChangeListener(this);
        // The listener is added after setCurrentItem, so the initial selection is never reported
        // to it. This direct call records the index and runs the load-more check: with one photo
        // at index 0, 0 equals count − 1, so the next page is fetched at once.
        onPageSelected(index);
    }

    private void readIntentExtras() {
        // A missing userId reads as 0, which closes the screen below; an empty or missing photo
        // list does the same.
        userId = getIntent().getIntExtra("userId", 0);
        index = getIntent().getIntExtra("index", 0);
        photoInfos.addAll((ArrayList<PhotoInfo>) getIntent().getSerializableExtra("photoInfos"));
        if (photoAdapter != null) {
            photoAdapter.setPhotos(photoInfos);
        }
        if (userId == 0) {
            finish();
        }
        if (EmptyUtils.isEmpty(photoInfos)) {
            finish();
        }
    }

    private void initTitleBar() {
        titleBar = (MyTitleBar) findViewById(R.id.act_titlebar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.el_transparent));
        titleBar.setRightIcon(com.obtara.easylive.appunion.R.drawable.el_preview_gallery_more);
        titleBar.setLeftIcon(com.obtara.easylive.appunion.R.drawable.el_backbtn_white);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
    }

    //显示更多菜单
    private void showMoreMenu() {
        // Decides the menu contents: the owner gets only Delete, so item 0 means delete, while
        // other users get Save (0) and Report (1).
        final boolean isCurrentUser = UserSession.isCurrentUser(userId);

        DialogUtils.showActionSheet(
                this,
                null,
                isCurrentUser ? new String[]{getResources().getString(com.tortavio.photopicker.R.string.delete)} : new String[]{getString(R.string.title_save), getString(com.obtara.easylive.appunion.R.string.report)},
                null,
                new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onItemClick(ActionSheet actionSheet, int i) {
                        if (isCurrentUser) {
                            StatsUtils.onEvent(GalleryViewActivity.this, "个人主页_作品_相片_删除");
                            // Captured before the request, so the success callback removes the
                            // photo that was actually deleted even if the user swipes meanwhile.
                            final int currentItem = photoPager.getCurrentItem();
                            // Skips the delete when the pager position lies past the end of the
                            // list.
                            if (currentItem > photoInfos.size() - 1) return;
                            ApiClient.getInstance().getUserWorkApi().deleteGallery(photoInfos.get(currentItem).id)
                                    .compose(RxTransformers.applySchedulers(getTag()))
                                    .subscribe(new ApiObserver2<BaseCommonResponse>() {
                                        @Override
                                        public void onSuccess(BaseCommonResponse response) {
                                            // Only code 0 counts as success; any other code
                                            // changes nothing locally.
                                            if (response.code == 0) {
                                                photoDeleted = true;
                                                ToastUtil.showShortToast(response.msg);
                                                photoInfos.remove(currentItem);
                                                photoAdapter.setPhotos(photoInfos);
                                                // Deleting the last remaining photo closes the
                                                // screen, and finish() then reports RESULT_OK.
                                                if (photoInfos.size() == 0) {
                                                    finish();
                                                }
                                            }
                                        }
                                    }.setShowErrorToast(true).withLoading(GalleryViewActivity.this));
                        } else {
                            //其它用户的相片
                            if (i == 0) {
                                //保存
                                @SuppressWarnings("ConstantConditions") final String filePath = String.format("%s%s%s%sCamera%s",
                                        Environment.getExternalStorageDirectory(),
                                        File.separator,
                                        Environment.DIRECTORY_DCIM,
                                        File.separator,
                                        File.separator
                                ) + System.currentTimeMillis() + ".png";

                                // Downloads the current photo to a file named by the current
                                // millisecond timestamp plus ".png" inside the DCIM/Camera folder
                                // under external storage. That path is reused in onSuccess for the
                                // media scan.
                                DownloadRequest request = new DownloadRequest(PlainDownloadTask.class, photoInfos.get(photoPager.getCurrentItem()).url, filePath, new DownloadListeners.Listener() {

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        ToastUtil.showShortToast(getString(R.string.el_download_success));
                                        //保存到相册成功后要发送广播，刷新相册.
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
                                        sendBroadcast(intent);
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        ToastUtil.showShortToast(getString(R.string.el_download_fail));//下载失败
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                        // Shows a toast on every progress callback, with the
                                        // progress value filled into the el_downloading format
                                        // string.
                                        ToastUtil.showShortToast(String.format(getString(R.string.el_downloading), progress));//下载中……
                                    }
                                });

                                DownloadManager.getInstance().enqueue(request);
                            } else if (i == 1) {
                                // Reports the gallery owner, not the photo itself.
                                LiveReportDialogHelper.showReportDialog(GalleryViewActivity.this, userId, 1);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Saves the live list, including photos loaded later and excluding deleted ones, so a restored
     * screen matches what was shown.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("userId", userId);
        outState.putInt("index", index);
        outState.putSerializable("photoInfos", photoInfos);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (state == null) {
            super.onRestoreInstanceState(null);
            return;
        }
        // −1 marks a bundle without this activity's keys; in that case the intent-loaded state is
        // left untouched.
        int userId = state.getInt("userId", -1);
        if (userId != -1) {
            this.userId = userId;
            this.index = state.getInt("index", index);
            // the list was already filled from the intent in onCreate
            this.photoInfos.clear();
            this.photoInfos.addAll((ArrayList<PhotoInfo>) state.getSerializable("photoInfos"));
            if (photoAdapter != null) {
                photoAdapter.setPhotos(photoInfos);
            }
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * The extra keys here must match those read in readIntentExtras.
     */
    public static Intent createIntent(Context activity, int userId, ArrayList<PhotoInfo> photoInfos, int index) {
        final Intent intent = new Intent(activity, GalleryViewActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("index", index);
        intent.putExtra("photoInfos", photoInfos);
        return intent;
    }

    @Override
    public void finish() {
        // Without a deletion the result stays at the default, so callers can skip reloading.
        if (photoDeleted) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {
        index = position;
        // Selecting the last page triggers the next fetch. A page that comes back empty is simply
        // ignored.
        if (position == photoAdapter.getCount() - 1) {
            loadMorePhotos();
        }
    }

    private void loadMorePhotos() {
        // The current size serves as the offset for the request, which asks for up to 21 photos
        // and also sends the logged-in user's id.
        final int currentSize = photoInfos.size();
        ApiClient.getInstance().getUserWorkApi()
                .getGallery(userId, UserSession.getUserInfo().userId, currentSize, 21)
                .compose(RxTransformers.applySchedulers(getTag()))
                .subscribe(new ApiObserver2<GalleryListResult>() {
                    @Override
                    public void onSuccess(GalleryListResult galleryListResult) {
                        if (EmptyUtils.isEmpty(galleryListResult.list)) {
                            return;
                        }
                        synchronized (photoInfos) {
                            // Appends only if the list size has not changed since the request. For
                            // example, a request sent at size 21 followed by a deletion that
                            // leaves 20 is discarded, which avoids appending at the wrong offset
                            // or appending a page twice.
                            if (photoInfos.size() == currentSize) {
                                photoInfos.addAll(galleryListResult.list);
                                photoAdapter.setPhotos(photoInfos);
                                photoAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }.withLoading(GalleryViewActivity.this, true));
    }

    @Override
    public void finishAfterTransition() {
        super.finishAfterTransition();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

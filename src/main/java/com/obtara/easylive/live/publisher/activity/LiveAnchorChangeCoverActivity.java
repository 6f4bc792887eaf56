/*
 * Lets the anchor pick, preview and upload a live cover image, which is stored as the user's head
 * photo. The data-bound CoverClickListener handles the four buttons. CropImageHelper delivers a
 * picked image through onActivityResult and onFileResult, which sets imageFile, the state that
 * preview and submit both read. Preview builds a route URL from the server config's photo preview
 * page and JSON params, using the local file if one was picked and the current head photo
 * otherwise. Submit uploads imageFile, updates the session head photo and returns RESULT_OK.
 */
package com.obtara.easylive.live.publisher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tortavio.live.R;
import com.tortavio.live.databinding.ActivityAnchorChangeCoverBinding;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.google.gson.Gson;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.cropimage.crop.CropImageHelper;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class LiveAnchorChangeCoverActivity extends EasyliveActivity {
    private ActivityAnchorChangeCoverBinding binding;

    /**
     * Created near the end of onCreate; onActivityResult forwards every result to it, and that is
     * how chooser and crop results reach the file listener.
     */
    protected CropImageHelper cropHelper;

    /**
     * The newly picked image, null until the user picks one; submit requires it, and preview uses
     * it in place of the current head photo.
     */
    private File imageFile;

    /**
     * Read from the "livetype" extra that newIntent sets, and passed unchanged into the preview
     * page params.
     */
    private String liveType;

    @Override
    public void cancelRequest() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveType = getIntent().getStringExtra("livetype");
        setContentView(R.layout.activity_anchor_change_cover, true);
        // Binds to the content view created by the toolbar helper, so it must run after
        // setContentView.
        binding = DataBindingUtil.bind(mToolBarHelper.getContentView());
        getTitleBar().setTitleText(getString(R.string.el_live_anchor_cover));
        getTitleBar().setTitleBarBackground(R.color.el_black);
        getTitleBar().setBackIcon(R.drawable.el_backbtn_white);
        getTitleBar().setTitleColor(Color.WHITE);
        binding.setClickListener(new CoverClickListener() {
            @Override
            public void onReplaceClick(View view) {
                StatsUtils.onEvent(LiveAnchorChangeCoverActivity.this, "livecover_replace_click");
                if (cropHelper != null) {
                    cropHelper.showChooser();
                }
            }

            @Override
            public void onPreviewClick(View view) {
                StatsUtils.onEvent(LiveAnchorChangeCoverActivity.this, "livecover_preview_click");
                // Runs the work in a callable given to onConfigReady, because the preview page URL
                // is read from the server config.
                GlobalConfigManager.getInstance().onConfigReady(new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        Map<String, String> params = new HashMap<>();
                        params.put("livetype", liveType);
                        if (imageFile != null) {
                            params.put("imageUrl", "file://" + imageFile.getAbsolutePath());
                            // The params map becomes a JSON object holding livetype and imageUrl,
                            // is URL-encoded as UTF-8, and is appended as the params query value
                            // before being routed.
                            String url = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().photoPreview + "&params=" + UrlEncodingHelper.encode(new Gson().toJson(params), "utf-8");
                            SchemeRouter.handleUri(LiveAnchorChangeCoverActivity.this, url);
                        } else {
                            // With nothing newly picked, falls back to the session's current head
                            // photo.
                            String headPhoto = UserSession.getUserInfo().getHeadPhoto();
                            // the built-in default head photo cannot be previewed as a cover
                            if (headPhoto != null && !headPhoto.equals("http://images.example/photo/350/993bc341b80c876e.jpg")) {
                                params.put("imageUrl", UserSession.getUserInfo().getHeadPhoto());
                                String url = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().photoPreview + "&params=" + UrlEncodingHelper.encode(new Gson().toJson(params), "utf-8");
                                SchemeRouter.handleUri(LiveAnchorChangeCoverActivity.this, url);
                            } else {
                                ToastUtil.showShortToast("请先上传后预览");
                            }
                        }

                        return null;
                    }
                });
            }

            @Override
            public void onSubmitClick(View view) {
                StatsUtils.onEvent(LiveAnchorChangeCoverActivity.this, "livecover_sublit_click");
                // Submitting needs a freshly picked file; an unchanged head photo is not uploaded
                // again.
                if (imageFile != null) {
                    showLoadingDialog(getString(R.string.el_live_prepare_headphoto));
                    // The upload result carries the new head photo URL, which is written into
                    // UserSession after the result is set.
                    ApiClient.getInstance().getUserApi().uploadUserPhoto(this, imageFile, new ApiResponseListener<SimpleUserInfo>() {
                        @Override
                        public void handleResult(SimpleUserInfo result,
                                                 VolleyError error) {
                            hideLoadingDialog();
                            // On failure the error message is shown as a toast and the screen
                            // stays open, so the user can submit again.
                            if (error != null) {
                                ToastUtil.showShortToast(error.getMessage());
                                return;
                            }
                            hideLoadingDialog();
                            setResult(Activity.RESULT_OK);
                            finish();
                            UserSession.getInstance().updateHeadPhoto(result.getHeadPhoto());
                            finish();
                        }
                    });
                } else {
                    ToastUtil.showShortToast("请上传头像后提交哦");
                }

            }

            @Override
            public void onRuleClick(View view) {
                SchemeRouter.handleUri(LiveAnchorChangeCoverActivity.this, "https://pages.example/vapp/pages/coverRule/coverRule.html?wScratch=1&sourceuid=1234567&from=singlemessage&isappinstalled=0");
            }
        });
        cropHelper = new CropImageHelper(this);
        cropHelper.setFileListener(new CropImageHelper.FileResultListener() {

            @Override
            public void onFileResult(File file) {
                imageFile = file;
                // Shows the picked file in the cover view right away, so the cover on screen
                // matches the image that submit would upload.
                ImageManager.loadImage(LiveAnchorChangeCoverActivity.this, binding.elAnchorChangeCoverCover, file.getAbsolutePath(), R.drawable.el_anchor_cover_null_bg, LevelIconUtils.dp2px(LiveAnchorChangeCoverActivity.this, 8.0F), ImageManager.ImageType.ORIGINAL);
            }

        });
        // Starts by showing the existing head photo as the cover, skipping blank values and the
        // built-in default photo, the same check that preview uses.
        if (!EmptyUtils.isBlank(UserSession.getUserInfo().getHeadPhoto()) && !"http://images.example/photo/350/993bc341b80c876e.jpg".equals(UserSession.getUserInfo().getHeadPhoto())) {
            ImageManager.loadImage(LiveAnchorChangeCoverActivity.this, binding.elAnchorChangeCoverCover, UserSession.getUserInfo().getHeadPhoto(), R.drawable.el_anchor_cover_null_bg, LevelIconUtils.dp2px(LiveAnchorChangeCoverActivity.this, 8.0F), ImageManager.ImageType.LARGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the crop helper, which is how chooser and crop
        // results reach onFileResult.
        cropHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the intent instead of starting it, so the caller can launch it for a result and get
     * RESULT_OK after a successful upload.
     */
    public static Intent newIntent(Context context, String livetype) {
        Intent intent = new Intent(context, LiveAnchorChangeCoverActivity.class);
        intent.putExtra("livetype", livetype);
        return intent;
    }

    /**
     * Implemented inline in onCreate and handed to the layout binding, whose views call these
     * methods on click.
     */
    public interface CoverClickListener {
        void onReplaceClick(View view);

        void onPreviewClick(View view);

        void onSubmitClick(View view);

        void onRuleClick(View view);
    }
}

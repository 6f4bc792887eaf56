/*
 * Shows a user's avatar full width and, for the signed-in user's own profile, lets them replace it
 * with a cropped photo from the camera or gallery. For other users it instead offers saving the
 * displayed image to local storage. CropImageHelper drives capture and cropping and depends on
 * this activity forwarding its activity-result and permission callbacks. Its file listener uploads
 * the cropped file, updates userInfo and UserSession, and finishes. The overridden finish()
 * broadcasts the change and plays a slide-out animation. The avatar view is registered as a
 * shared-element target for the entry transition.
 */
package com.obtara.easylive.pages.personal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.volley.error.VolleyError;
import com.hw.ycshareelement.YcShareElement;
import com.hw.ycshareelement.transition.ShareElementInfo;
import com.hw.ycshareelement.transition.IShareElements;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.ObtaRaBaseActivity;
import com.obtara.easylive.cropimage.crop.CropImageHelper;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.IOUtils;

public class PersonalHeadphotoActivity extends ObtaRaBaseActivity implements
        View.OnClickListener {

    private ImageView avatarImageView;
    private TextView photoTextView;
    private TextView galleryTextView;
    private TextView saveTextView;
    private TextView hintTextView;
    private ImageView closeImageView;
    private BaseUserInfo userInfo;
    /**
     * Set only after a successful upload; finish() reads it to decide whether to broadcast a
     * user-info update.
     */
    private boolean avatarChanged;
    private CropImageHelper cropHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_personal_headphoto_activity, false);

        userInfo = (BaseUserInfo) getIntent().getSerializableExtra("userinfo");
        initViews();
        // The avatar view is the single shared element, so the entering transition animates from
        // the caller's matching view into it.
        YcShareElement.setEnterTransitions(this, new IShareElements() {
            @Override
            public ShareElementInfo[] getShareElements() {
                return new ShareElementInfo[]{
                        new ShareElementInfo(avatarImageView)
                };
            }
        });
        YcShareElement.postStartTransition(this);
    }

    private void initViews() {
        // Without user info there is nothing to show, so the screen closes before any view lookup
        // or listener setup.
        if (EmptyUtils.isNull(userInfo)) {
            finish();
            return;
        }

        avatarImageView = (ImageView) findViewById(R.id.personal_headphoto_iv);
        photoTextView = (TextView) findViewById(R.id.personal_headphoto_photo_tv);
        galleryTextView = (TextView) findViewById(R.id.personal_headphoto_gallery_tv);
        saveTextView = (TextView) findViewById(R.id.personal_headphoto_save_tv);
        closeImageView = (ImageView) findViewById(R.id.personal_headphoto_close_iv);
        hintTextView = (TextView) findViewById(R.id.personal_headphoto_hint);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) avatarImageView
                .getLayoutParams();
        // Setting the height to the screen width gives the image area the same height as the
        // screen is wide.
        layoutParams.height = ScreenUtils.getScreenWidth();
        avatarImageView.setLayoutParams(layoutParams);

        avatarImageView.setOnClickListener(this);
        photoTextView.setOnClickListener(this);
        galleryTextView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        hintTextView.setOnClickListener(this);
        closeImageView.setContentDescription("关闭");

        // Own profile: camera, gallery and hint stay and save is hidden; another user's profile
        // keeps only save.
        if (UserSession.isSameUser(userInfo)) {
            saveTextView.setVisibility(View.GONE);
        } else {
            hintTextView.setVisibility(View.GONE);
            photoTextView.setVisibility(View.GONE);
            galleryTextView.setVisibility(View.GONE);
        }

        // Loads the LARGE-sized variant of the head photo URL as a Bitmap and puts it straight
        // into the view; saveAvatar later reads the image back from this view.
        ImageManager.loadBitmap(AppContextHolder.getContext(), ImageManager.toTypedUrl(userInfo
                .getHeadPhoto(), ImageManager.ImageType.LARGE), new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                showAvatar((Bitmap) resource, transition);
            }

            public void showAvatar(Bitmap bitmap, Transition<? super Bitmap> transition) {
                avatarImageView.setImageBitmap(bitmap);
            }
        });

        //头像编辑
        cropHelper = new CropImageHelper(this);
        // Receives the cropped file after camera or gallery selection finishes inside
        // CropImageHelper.
        cropHelper.setFileListener(new CropImageHelper.FileResultListener() {
            @Override
            public void onFileResult(File file) {
                // send to server
                showLoadingDialog();
                ApiClient.getInstance().getUserApi()
                        .uploadUserPhoto(this, file, new ApiResponseListener<SimpleUserInfo>() {
                            @Override
                            public void handleResult(SimpleUserInfo object, VolleyError error) {
                                hideLoadingDialog();
                                // Any error shows its message and keeps the screen open;
                                // avatarChanged stays false so no broadcast follows.
                                if (error != null) {
                                    ToastUtil.showShortToast(error.getMessage());
                                    return;
                                }

                                // The flag must be set before finish() below, because the
                                // overridden finish() reads it to send the broadcast.
                                avatarChanged = true;
                                userInfo.setHeadPhoto(object.getHeadPhoto());
                                UserSession.getInstance().updateHeadPhoto(object.getHeadPhoto());
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping either the close icon or the large avatar behaves like the back button.
            case R.id.personal_headphoto_close_iv:
            case R.id.personal_headphoto_iv:
                onBackPressed();
                break;
            case R.id.personal_headphoto_hint:
                // Opens the URL held in the hint string resource through SchemeRouter.
                SchemeRouter.handleUri(PersonalHeadphotoActivity.this, getString(com.tortavio.live.R.string.personal_headphoto_hint_url));
                break;
            case R.id.personal_headphoto_save_tv:
                //保存图片到本地
                saveAvatar();
                break;
            case R.id.personal_headphoto_photo_tv:
                //拍照
                cropHelper.openCamera();
                break;
            case R.id.personal_headphoto_gallery_tv:
                //打开相册
                cropHelper.openGallery();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is shown first and hidden on every branch, including when there is no head photo
     * URL.
     */
    private void saveAvatar() {
        showLoadingDialog();
        if (userInfo != null && userInfo.getHeadPhoto() != null) {
            // File writing and compression run on a separate named thread instead of the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (StorageUtils.getElPhotoDir() == null) {
                        hideLoadingDialog();
                        ToastUtil.showLongToast(getString(com.tortavio.live.R.string.memory_exception));
                    } else {
                        // Names the file from the current millisecond time; for a 13-digit value,
                        // substring(7) keeps its last six digits, e.g. "1700000123456" becomes
                        // "123456.jpg".
                        File fullPhotoPath = new File(StorageUtils.getElPhotoDir(), String.valueOf(new Date().getTime()).substring(7) + ".jpg");
                        // Takes the image already shown in the view rather than downloading it
                        // again, so if loading has not finished no file is written and the error
                        // toast follows.
                        Bitmap bitmap = getCurrentBitmap();
                        if (bitmap != null) {
                            saveBitmapToFile(bitmap, fullPhotoPath);
                        }
                        hideLoadingDialog();
                        // Success is judged only by the file now existing; on success the gallery
                        // is notified so the picture shows up there.
                        if (fullPhotoPath != null && fullPhotoPath.exists()) {
                            ImageUtils.notifyGallery(PersonalHeadphotoActivity.this, fullPhotoPath);
                            ToastUtil.showLongToast(getString(com.tortavio.live.R.string.personal_headphoto_save_success));
                        } else {
                            ToastUtil.showLongToast(getString(com.tortavio.live.R.string.personal_headphoto_save_error));
                        }
                    }
                }
            }, "saveFileThread").start();
        } else {
            hideLoadingDialog();
        }
    }

    //得到当前图片资源
    private Bitmap getCurrentBitmap() {
        Bitmap currentBitmap;
        // Only a BitmapDrawable with a non-null bitmap yields a result; any other drawable, or
        // none, returns null.
        Drawable drawable = avatarImageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap tempBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (tempBitmap != null) {
                currentBitmap = tempBitmap;
                return currentBitmap;
            }

        }
        return null;
    }

    public void saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Writes JPEG at quality 100, the highest quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // On a write failure the partial file is deleted, so the existence check in saveAvatar
            // reports an error.
            file.delete();
            hideLoadingDialog();
            ToastUtil.showLongToast(getString(com.tortavio.live.R.string.personal_headphoto_save_error));
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream if an exception skipped the close above; a second close after
            // success is harmless here.
            IOUtils.closeQuietly(fos);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Broadcasts the updated userInfo only after a successful upload; closing without a change
        // sends nothing.
        if (avatarChanged) {
            LocalBroadcastUtils.sendUserInfoUpdate(userInfo);
        }
        // 重写关闭动画
        overridePendingTransition(R.anim.el_do_nothing_animate, R.anim.el_push_up_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required for camera and gallery results to reach CropImageHelper and start
        // cropping.
        cropHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so CropImageHelper can continue after the user answers its permission request.
        cropHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

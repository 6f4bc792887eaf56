/*
 * Collects a manual real-name submission: the fields are prefilled from the launching bundle, the
 * user picks one identity photo through the photo picker (request 1002), and a downsampled,
 * EXIF-rotated preview is shown. On submit the same name, 11-character phone and certificate
 * checks as ZhimaAuthActivity run, the photo is written upright to a cache file when its EXIF
 * orientation needs it, and uploadCertInfo sends it with the stored status. A code of zero or more
 * returns RESULT_OK and closes the screen. photoPath, set by the picker result, links choosing and
 * submitting.
 */
package com.obtara.easylive.live.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.photopicker.utils.PhotoPickerIntent;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.model.auth.UploadPhotoResult;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ZhimaAuthManActivity extends EasyliveActivity {
    EditText cardNumEdit;
    EditText nameEdit;
    EditText mobileEdit;
    Button authButton;
    /**
     * Taken from the launching bundle (0 when the key is absent) and sent back unchanged with the
     * upload.
     */
    int status;
    /**
     * Path of the single picked photo; null until the picker returns exactly one, and submit
     * refuses to upload without it.
     */
    String photoPath;
    ImageView idCardImage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_auth_man);
        getTitleBar().setSimpleMode(getString(R.string.auth_man_activity_title));
        StatsUtils.onEvent(this, "实名认证_进入人工");
        Intent intent = getIntent();
        this.cardNumEdit = (EditText) findViewById(R.id.edt_card_num);
        this.nameEdit = (EditText) findViewById(R.id.edt_name);
        this.mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        ((TextView) findViewById(R.id.auth_man_text)).setText(Html.fromHtml(getString(R.string.personal_hint_4)));
        // Only launches with extras prefill; setSelection then moves each cursor to the end of its
        // prefilled text.
        if (!(intent == null || intent.getExtras() == null)) {
            Bundle bundle = intent.getExtras();
            this.nameEdit.setText(bundle.getString("name"));
            this.mobileEdit.setText(bundle.getString("phone"));
            this.cardNumEdit.setText(bundle.getString("card"));
            this.status = bundle.getInt("status");
            this.nameEdit.setSelection(this.nameEdit.getText().length());
            this.mobileEdit.setSelection(this.mobileEdit.getText().length());
            this.cardNumEdit.setSelection(this.cardNumEdit.getText().length());
        }
        this.authButton = (Button) findViewById(R.id.btn_auth);
        this.authButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String cardNum = ZhimaAuthManActivity.this.cardNumEdit.getText().toString();
                String mobile = ZhimaAuthManActivity.this.mobileEdit.getText().toString();
                String name = ZhimaAuthManActivity.this.nameEdit.getText().toString();
                String path;
                File file;
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showLongToast(R.string.auth_please_input_name);
                    ZhimaAuthManActivity.this.nameEdit.requestFocus();
                } else if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
                    ToastUtil.showLongToast(R.string.auth_please_input_phone);
                    ZhimaAuthManActivity.this.mobileEdit.requestFocus();
                } else if (TextUtils.isEmpty(cardNum)) {
                    ToastUtil.showLongToast(R.string.auth_please_input_certno);
                    ZhimaAuthManActivity.this.cardNumEdit.requestFocus();
                } else {
                    StatsUtils.onEvent(ZhimaAuthManActivity.this, "开播_实名认证触发");
                    // The dialog is made non-cancelable for the upload, and every branch below
                    // hides it again: directly on a missing path or file, or in the upload
                    // callback.
                    Dialog loadingDialog = ZhimaAuthManActivity.this.getLoadingDialog();
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    if (!TextUtils.isEmpty(ZhimaAuthManActivity.this.photoPath)) {
                        File file2 = new File(ZhimaAuthManActivity.this.photoPath);
                        if (file2.exists()) {
                            String cropPhotoPath = ZhimaAuthManActivity.this.photoPath;
                            // EXIF orientation 6 gives 90, so the full-size photo is decoded,
                            // turned 90 degrees and saved as a new JPEG in the cache before
                            // upload; 0 skips this and the original file is uploaded.
                            int rotateDegree = ZhimaAuthManActivity.readExifRotation(ZhimaAuthManActivity.this.photoPath);
                            if (rotateDegree > 0) {
                                // Upload an upright copy of the photo; fall back to the original if memory runs out
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeFile(ZhimaAuthManActivity.this.photoPath);
                                    Matrix matrix = new Matrix();
                                    matrix.postRotate((float) rotateDegree);
                                    path = ZhimaAuthManActivity.this.saveBitmapToCache(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                                } catch (OutOfMemoryError e) {
                                    path = ZhimaAuthManActivity.this.photoPath;
                                }
                                // saveBitmapToCache can return its path even after a failed write,
                                // so the file's existence is checked before uploading.
                                file = new File(path);
                                if (file.exists()) {
                                    ApiClient.getInstance().getCertApi().uploadCertInfo(ZhimaAuthManActivity.this.getTag(), cardNum, name, mobile, ZhimaAuthManActivity.this.status, file, new ApiResponseListener<UploadPhotoResult>() {
                                        public void handleResult(UploadPhotoResult uploadPhotoResult, VolleyError volleyError) {
                                            ZhimaAuthManActivity.this.hideLoadingDialog();
                                            if (uploadPhotoResult != null && volleyError == null) {
                                                ToastUtil.showLongToast(uploadPhotoResult.getMsg());
                                                // Any code of zero or more counts as accepted and
                                                // returns RESULT_OK to the launching screen; a
                                                // negative code keeps the form open with the server
                                                // message shown.
                                                if (uploadPhotoResult.getCode() >= 0) {
                                                    ZhimaAuthManActivity.this.setResult(-1);
                                                    ZhimaAuthManActivity.this.finish();
                                                }
                                            }
                                        }
                                    }.enableErrorToast());
                                    return;
                                }
                                ZhimaAuthManActivity.this.hideLoadingDialog();
                                return;
                            }
                            // No rotation needed: the picked file itself is uploaded.
                            path = cropPhotoPath;
                            file = new File(path);
                            if (file.exists()) {
                                ApiClient.getInstance().getCertApi().uploadCertInfo(ZhimaAuthManActivity.this.getTag(), cardNum, name, mobile, ZhimaAuthManActivity.this.status, file, new ApiResponseListener<UploadPhotoResult>() {
                                    public void handleResult(UploadPhotoResult uploadPhotoResult, VolleyError volleyError) {
                                        ZhimaAuthManActivity.this.hideLoadingDialog();
                                        if (uploadPhotoResult != null && volleyError == null) {
                                            ToastUtil.showLongToast(uploadPhotoResult.getMsg());
                                            if (uploadPhotoResult.getCode() >= 0) {
                                                ZhimaAuthManActivity.this.setResult(-1);
                                                ZhimaAuthManActivity.this.finish();
                                            }
                                        }
                                    }
                                }.enableErrorToast());
                                return;
                            }
                            ZhimaAuthManActivity.this.hideLoadingDialog();
                            return;
                        }
                        ZhimaAuthManActivity.this.hideLoadingDialog();
                        return;
                    }
                    // Reached only when no photo has been picked yet.
                    ZhimaAuthManActivity.this.hideLoadingDialog();
                    ToastUtil.showLongToast(R.string.submit_without_picture);
                }
            }
        });
        this.idCardImage = (ImageView) findViewById(R.id.id_card_line);
        this.idCardImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhotoPickerIntent intent = new PhotoPickerIntent(ZhimaAuthManActivity.this);
                // One photo, camera allowed; the choice comes back in onActivityResult under
                // request 1002.
                intent.setPhotoCount(1);
                intent.setTitle(ZhimaAuthManActivity.this.getString(R.string.camera_roll));
                intent.setShowCamera(true);
                ZhimaAuthManActivity.this.startActivityForResult(intent, 1002);
            }
        });
    }

    /**
     * Accepts only a picker result holding exactly one path; the path is stored before decoding,
     * so submit can use it even if the preview fails.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 && resultCode == -1) {
            List<String> slist = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (slist.size() == 1) {
                this.photoPath = (String) slist.get(0);
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true;
                // Decode a downsampled preview; retry with a smaller one when memory runs out
                try {
                    // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
                    // For a 4000 by 3000 photo the sample size is min(20, 15) = 15, which the
                    // decoder rounds down to 8, giving a 500 by 375 preview; an image under 200
                    // pixels on a side gives 0, which decodes at full size.
                    BitmapFactory.decodeFile(this.photoPath, bitmapOptions);
                    bitmapOptions.inJustDecodeBounds = false;
                    bitmapOptions.inSampleSize = Math.min(bitmapOptions.outWidth / 200, bitmapOptions.outHeight / 200);
                    Bitmap cam = BitmapFactory.decodeFile(this.photoPath, bitmapOptions);
                    cam = rotateBitmap(cam, this.photoPath);
                    if (cam != null) {
                        this.idCardImage.setImageBitmap(cam);
                    }
                } catch (OutOfMemoryError er) {
                    Log.e("kal", "ZhimaAuthManActivity", er);
                    // The retry divides by 100, which gives a larger sample size: the same 4000 by
                    // 3000 photo gives min(40, 30) = 30, rounded down to 16, a preview of about
                    // 250 by 188.
                    bitmapOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(this.photoPath, bitmapOptions);
                    bitmapOptions.inJustDecodeBounds = false;
                    bitmapOptions.inSampleSize = Math.min(bitmapOptions.outWidth / 100, bitmapOptions.outHeight / 100);
                    Bitmap cam2 = BitmapFactory.decodeFile(this.photoPath, bitmapOptions);
                    cam2 = rotateBitmap(cam2, this.photoPath);
                    if (cam2 != null) {
                        this.idCardImage.setImageBitmap(cam2);
                    }
                }
            }
        }
    }

    /**
     * Returns the same bitmap when EXIF needs no rotation, otherwise a new bitmap turned clockwise
     * by readExifRotation's angle, with filtering.
     */
    public Bitmap rotateBitmap(Bitmap origin, String path) {
        Bitmap newBM = origin;
        int rotate = readExifRotation(path);
        if (rotate <= 0) {
            return newBM;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotate);
        return Bitmap.createBitmap(newBM, 0, 0, newBM.getWidth(), newBM.getHeight(), matrix, true);
    }

    /**
     * Maps EXIF orientation 3, 6 and 8 to 180, 90 and 270 degrees; the normal value 1, the
     * mirrored values and a missing tag all give 0, as does an IOException while reading the file.
     */
    public static int readExifRotation(String path) {
        int rotation = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt("Orientation", 1);
            Log.e("jxf", "orientation" + orientation);
            switch (orientation) {
                case 3:
                    return 180;
                case 6:
                    return 90;
                case 8:
                    return 270;
                default:
                    return rotation;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to one fixed cache file, deleting any earlier copy
     * first, so each submit replaces the previous rotated photo. A null bitmap gives null;
     * IOException and OutOfMemoryError still return the path after closing the stream, so callers
     * must check the file, and any other throwable is rethrown after the close.
     */
    private String saveBitmapToCache(Bitmap bitmap) {
        String filePath = null;
        if (bitmap == null) {
            return null;
        }
        File ret = new File(getCacheDir().getAbsolutePath(), "renzhegn.jpg");
        if (ret.exists()) {
            ret.delete();
        }
        filePath = ret.getPath();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            if (fileOutputStream == null) {
                return filePath;
            }
            try {
                fileOutputStream.close();
                return filePath;
            } catch (Throwable th) {
                return filePath;
            }
        } catch (IOException e) {
            if (fileOutputStream == null) {
                return filePath;
            }
            try {
                fileOutputStream.close();
                return filePath;
            } catch (Throwable th2) {
                return filePath;
            }
        } catch (OutOfMemoryError e2) {
            if (fileOutputStream == null) {
                return filePath;
            }
            try {
                fileOutputStream.close();
                return filePath;
            } catch (Throwable th3) {
                return filePath;
            }
        } catch (Throwable th4) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable th5) {
                }
            }
            throw th4;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The bundle's name, phone, card and status keys are read in onCreate; ZhimaAuthActivity
     * launches this with request code 10032 and reads the RESULT_OK it returns.
     */
    public static void launchForResult(Activity activity, int requestCode, Bundle bundle) {
        Intent intent = new Intent(activity, ZhimaAuthManActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}

/*
 * Lets a user pick a photo with the camera or from the gallery, crops it, and hands the cropped
 * file to a FileResultListener. The host screen must forward its onActivityResult and
 * onRequestPermissionsResult calls here. The flow runs from showChooser to openCamera or
 * openGallery, then through permission checks, then to takePhoto or an album launch. The result
 * comes back as 1001 or 1002 and is turned into a path by PhotoUtils.getImagePath. That path is
 * cropped under the code plus 301, and the crop result (1302 or 1303) goes through
 * handleCropResult to the listener.
 */
package com.obtara.easylive.cropimage.crop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.tortavio.blankj.utilcode.util.SDCardUtils;
import com.tortavio.live.R;
import com.tortavio.photopicker.utils.PhotoPickerIntent;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.ui.ActionSheet;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.io.File;

/**
 * 获取图片最终的路径
 */

public class CropImageHelper {
    /**
     * Always set, and always a BaseActivity, because both constructors throw otherwise; every
     * permission check and launch goes through it.
     */
    private Activity activity;
    /**
     * Null when built from an Activity. When set, camera launches and the crop after a camera shot
     * go through it, so their results come back to the fragment.
     */
    private Fragment fragment;

    /**
     * Holds the last crop result; each handleCropResult call overwrites it.
     */
    private File outputFile = null;
    private FileResultListener fileListener;
    private PickStartListener pickStartListener;

    /**
     * The fragment must already be attached: a detached one gives a null activity, which fails the
     * check and throws.
     */
    public CropImageHelper(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        if (!(activity instanceof BaseActivity)) {
            throw new RuntimeException("activity should be ObtaRaBaseActivity or LiveBaseActivity");
        }
    }

    public CropImageHelper(Activity activity) {
        this.activity = activity;
        if (!(activity instanceof BaseActivity)) {
            throw new RuntimeException("activity should be ObtaRaBaseActivity or LiveBaseActivity");
        }
    }

    /**
     * PhotoUtils launches the cropper under requestCode + 301, so the camera (1001) and album
     * (1002) crops return here as 1302 and 1303. Cancelled or failed results are dropped without
     * any message.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String photoPath;
        switch (requestCode) {
            case 1001: // 拍照
                photoPath = PhotoUtils.getImagePath(activity, data);
                // A null camera path skips cropping with no message.
                if (photoPath != null) {
                    try {
                        if(fragment != null){
                            PhotoUtils.cropImage(fragment, Uri.fromFile(new File(photoPath)), requestCode);
                        }else{
                            PhotoUtils.cropImage(activity, photoPath, requestCode);
                        }
                    } catch (Exception e) {
                        ToastUtil.showShortToast("图片裁减异常");
                    }
                }
                break;
            case 1002: // 从相册选择
                // This crops through the activity even when a fragment is held: LiveBaseActivity
                // passes every result on to its fragments, and only this path makes the private
                // copy that special devices need. A null path throws and the catch shows a toast.
                photoPath = PhotoUtils.getImagePath(activity, data);
                try {
                    PhotoUtils.cropImage(activity, photoPath, requestCode);
                } catch (Exception e) {
                    ToastUtil.showShortToast("图片裁减异常");
                }
                break;

            case 1302: // 拍照后裁剪完成
                handleCropResult(data);
                break;
            case 1303: // 选图后裁剪完成
                handleCropResult(data);
                break;
        }
    }

    /**
     * An empty grantResults array, as when the request is cancelled, does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case 200: // 相机权限
                if(grantResults.length > 0){
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED
                            ){
                        if(activity instanceof BaseActivity){
                            // The camera was granted but storage is still needed. If this returns
                            // true the photo is taken now; otherwise the answer arrives later
                            // under code 202.
                            if(((BaseActivity)activity).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 202)){
                                takePhoto();
                            }
                        }
                    }else{
                        ToastUtil.showShortToast(R.string.permission_camera_error);
                    }
                }
                break;
            case 201: // 相册所需的存储权限
                if(grantResults.length > 0){
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED
                            ){
                        // A storage grant here opens the in-app picker, not the system album that
                        // openGallery uses; both report back under 1002.
                        pickFromAlbum();
                    }else{
                        ToastUtil.showShortToast(R.string.permission_storage_error);
                    }
                }
                break;
            case 202: // 拍照所需的存储权限
                if(grantResults.length > 0){
                    if(grantResults[0] == PackageManager.PERMISSION_GRANTED
                            ){
                        takePhoto();
                    }else{
                        ToastUtil.showShortToast(R.string.permission_storage_error);
                    }
                }
                break;
        }
    }

    /**
     * The path comes from the crop intent's output extra and falls back to PhotoUtils' current
     * camera file. With no listener set, a good result is dropped quietly.
     */
    public void handleCropResult(Intent data) {
        outputFile = new File(PhotoUtils.getResultPath(data));
        if (outputFile != null &&outputFile.exists() ) {
            if (fileListener != null)
                fileListener.onFileResult(outputFile);
        } else {
            ToastUtil.showShortToast("图片裁减异常");
        }
    }

    public void showChooser() {
        // Item order in photo_up_flag matters: position 0 is the camera, 1 the gallery, and any
        // other position does nothing.
        DialogUtils.showActionSheet(activity, activity.getResources().getStringArray(R.array.photo_up_flag), new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(ActionSheet actionSheet, int position) {
                switch (position) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                }
            }
        });
    }

    /**
     * With both permissions the camera starts at once. Otherwise the camera check runs under 200
     * and, only when it returns true, the storage check under 202; either answer continues in
     * onRequestPermissionsResult.
     */
    public void openCamera() {
        if(activity != null && activity instanceof BaseActivity){
            boolean hasCameraPermission = ((BaseActivity) activity).hasPermission(Manifest.permission.CAMERA);
            boolean hasStoragePermission = ((BaseActivity) activity).hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if(hasCameraPermission && hasStoragePermission){
                takePhoto();
            }else {
                if (((BaseActivity) activity).checkPermission(Manifest.permission.CAMERA, 200)){
                    ((BaseActivity) activity).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 202);
                }
            }
        }
    }

    public void openGallery() {
        if(activity != null && activity instanceof BaseActivity){
            // When this returns false, the picker opens later from the 201 branch through
            // pickFromAlbum.
            if(((BaseActivity) activity).checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 201)){
                PhotoUtils.openAlbum(activity, 1002);
            }
        }
    }

    private void takePhoto() {
        // Without usable external storage nothing is launched and no message is shown.
        if (SDCardUtils.isSDCardEnable()) {
            if (pickStartListener != null) {
                // Fires before the launch, so it runs even when no camera app is found.
                pickStartListener.onPickStart();
            }
            if(fragment != null)
                PhotoUtils.startCamera(fragment, 1001);
            else if(activity != null)
                PhotoUtils.startCamera(activity, 1001);
        }
    }

    private void pickFromAlbum() {
        PhotoPickerIntent intent = new PhotoPickerIntent(activity);
        intent.setPhotoCount(1);
        intent.setTitle(activity.getString(R.string.camera_roll));
        intent.setShowCamera(false);
        // One photo and no camera tile; the result returns under 1002 and is cropped like an album
        // pick.
        if(fragment != null)
            fragment.startActivityForResult(intent, 1002);
        else if(activity != null)
            activity.startActivityForResult(intent, 1002);
    }

    public void setFileListener(FileResultListener fileListener) {
        this.fileListener = fileListener;
    }

    public void setPickStartListener(PickStartListener pickStartListener) {
        this.pickStartListener = pickStartListener;
    }

    public interface PickStartListener {
        void onPickStart();
    }

    public interface FileResultListener {
        void onFileResult(File file);
    }
}

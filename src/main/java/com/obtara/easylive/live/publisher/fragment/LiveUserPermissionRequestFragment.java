/*
 * A dialog fragment that asks the anchor for microphone and, optionally, camera permission. The
 * "is_need_camera_permission" argument decides whether the camera row is shown and whether camera
 * access is needed to dismiss. Tapping a row starts a runtime request with request code 0 for
 * camera or 1 for audio. A denial finishes the host activity, while a grant ticks the row. The
 * dialog removes itself on close, or on resume once every required permission is granted.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortavio.live.R;
import com.obtara.easylive.base.BaseDialogFragment;
import com.obtara.easylive.config.Logger;

public class LiveUserPermissionRequestFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onViewReady; false when the key is absent, which makes only audio
     * required.
     */
    private boolean needCameraPermission;

    private ImageView closeView;
    private LinearLayout cameraRow;
    private LinearLayout audioRow;

    private ImageView cameraCheck;
    private ImageView micCheck;

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, including the one after a system permission dialog closes. Once
        // all needed permissions are granted the dialog removes itself, with audio plus camera
        // when the camera is required and audio alone otherwise.
        if (needCameraPermission) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                removeSelf();
            }
        } else {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                removeSelf();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated into the dialog's container without attaching, as the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.el_live_fragment_user_permission_request, container, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // Requires arguments to be set when the fragment is created; getArguments() returning null
        // would throw here.
        needCameraPermission = getArguments().getBoolean("is_need_camera_permission");
        closeView = (ImageView)view.findViewById(R.id.live_permission_user_request_cancel);
        cameraRow = (LinearLayout)view.findViewById(R.id.live_permission_request_rl_camera);
        audioRow = (LinearLayout)view.findViewById(R.id.live_permission_request_rl_audio);

        cameraCheck = (ImageView)view.findViewById(R.id.live_permission_camera_selected);
        micCheck = (ImageView)view.findViewById(R.id.live_permission_mic_selected);

        // Each tick reflects the permission state at view creation: visible if already granted,
        // invisible otherwise.
        cameraCheck.setVisibility(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)==
                PackageManager.PERMISSION_GRANTED ? View.VISIBLE : View.INVISIBLE);
        micCheck.setVisibility(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)==
                PackageManager.PERMISSION_GRANTED ? View.VISIBLE : View.INVISIBLE);


        // GONE rather than INVISIBLE, so the audio row takes the camera row's space when no camera
        // is needed.
        cameraRow.setVisibility(needCameraPermission ? View.VISIBLE : View.GONE);

        closeView.setOnClickListener(this);
        cameraRow.setOnClickListener(this);
        audioRow.setOnClickListener(this);
        // The root view's clicks also reach onClick, but no branch matches its id, so tapping the
        // background does nothing.
        view.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("LivePermi", "onRequestPermissionsResult");
        // The log loop reads grantResults at the same index as permissions, so it expects both
        // arrays to have equal length.
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                Logger.d("LivePermi", String.format("onRequestPermissionsResult : requestCode:%d, permissions:%s, grant:%d",
                        requestCode, permissions[i], grantResults[i]));
            }
        }
        // The codes match those passed by onClick: 0 for camera and 1 for audio; any other code is
        // ignored.
        switch (requestCode) {
            // camera request
            case 0:
                // An empty result array (an interrupted request) leaves the tick and the activity
                // untouched.
                if (grantResults.length>0 ) {
                    if (grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                        cameraCheck.setVisibility(View.VISIBLE);

                    } else {
                        cameraCheck.setVisibility(View.INVISIBLE);
                        // A denial closes the whole host activity, since publishing cannot go on
                        // without this permission.
                        Activity activity = getActivity();
                        if (activity != null) {
                            Logger.d("LivePermi", "onRequestPermissionsResult1 finish");
                            activity.finish();
                        }
                    }
                }
                break;
            // record audio request
            case 1:
                if (grantResults.length>0 ) {
                    if (grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                        micCheck.setVisibility(View.VISIBLE);

                    } else {
                        micCheck.setVisibility(View.INVISIBLE);
                        Activity activity = getActivity();
                        if (activity != null) {
                            Logger.d("LivePermi", "onRequestPermissionsResult2 finish");
                            activity.finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts a system request only when the permission is missing and returns false; returns true
     * at once if it is already granted, in which case no result callback follows.
     */
    private boolean requestPermission(String permission, int requestCode) {
        if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Uses the host activity's support fragment manager; calling it after detach would throw
     * because getActivity() returns null.
     */
    private void removeSelf() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    /**
     * Close removes the dialog, and each row asks only for its own permission; request results
     * come back through onRequestPermissionsResult.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_permission_user_request_cancel) {
            removeSelf();
        } else if (id == R.id.live_permission_request_rl_camera) {
            requestPermission(Manifest.permission.CAMERA, 0);
        } else if (id == R.id.live_permission_request_rl_audio) {
            requestPermission(Manifest.permission.RECORD_AUDIO, 1);
        }
    }
}

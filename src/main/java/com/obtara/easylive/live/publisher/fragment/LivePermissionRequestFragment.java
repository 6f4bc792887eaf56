/*
 * Gates the live publisher on runtime permissions. It shows one row each for camera, microphone
 * and fine location, ticks the rows already granted, and asks for a permission when its row is
 * tapped. Request codes 0, 1 and 16 tie each row's request to its branch in
 * onRequestPermissionsResult. That branch updates the tick, starts the preview through the host's
 * PublishStudio, and finishes the host activity when the camera or microphone is refused. onResume
 * removes the fragment once every required grant is held. onDetach finishes the host if the camera
 * (when needed) or the microphone is still missing, so leaving through the cancel button without
 * those grants also closes the publisher.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortavio.live.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.live.publisher.activity.PublishComponentProvider;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.config.Logger;

public class LivePermissionRequestFragment extends BaseFragment {
    private ImageView cancelButton;
    private LinearLayout cameraRow;
    private LinearLayout audioRow;
    private LinearLayout locationRow;
    private ImageView cameraSelected;
    private ImageView micSelected;
    private ImageView locationSelected;
    /**
     * Studio used to start the camera preview; it is set in initData and stays null when the host
     * is not a PublishComponentProvider.
     */
    private PublishStudio liveComponent;
    /**
     * Whether the camera is required. It defaults to true and can be overridden by the
     * "needCamera" argument; when false, the camera row is hidden and neither onResume nor
     * onDetach waits on the camera grant.
     */
    private boolean needCamera = true;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.el_live_fragment_permission_request, null, false);
    }

    @Override
    protected void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        // With no arguments the default true is kept, so the camera counts as required.
        if (getArguments() != null) {
            needCamera = getArguments().getBoolean("needCamera", needCamera);
        }
        cancelButton = (ImageView) view.findViewById(R.id.live_permission_request_cancel);
        cameraRow = (LinearLayout) view.findViewById(R.id.live_permission_request_rl_camera);
        cameraRow.setVisibility(needCamera ? View.VISIBLE : View.GONE);
        audioRow = (LinearLayout) view.findViewById(R.id.live_permission_request_rl_audio);
        locationRow = (LinearLayout) view.findViewById(R.id.live_permission_request_rl_location);
        // When the server's country config sets startliveneedgps to 1, the location row is hidden,
        // and onResume then stops treating fine location as required.
        if (GlobalConfigManager.getInstance().getServerConfig().getCountrysafe() != null
                && GlobalConfigManager.getInstance().getServerConfig().getCountrysafe().getStartliveneedgps() == 1) {
            locationRow.setVisibility(View.GONE);
        }
        cameraSelected = (ImageView) view.findViewById(R.id.live_permission_camera_selected);
        micSelected = (ImageView) view.findViewById(R.id.live_permission_mic_selected);
        locationSelected = (ImageView) view.findViewById(R.id.live_permission_location_selected);
        // Ticks reflect the grants held when the view is built; INVISIBLE rather than GONE keeps
        // the rows' layout unchanged when a tick appears later.
        cameraSelected.setVisibility(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED ? View.VISIBLE : View.INVISIBLE);
        micSelected.setVisibility(ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED ? View.VISIBLE : View.INVISIBLE);
        locationSelected.setVisibility(
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ? View.VISIBLE : View.INVISIBLE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal leads to onDetach, which finishes the host activity if the required
                // camera or microphone grant is still missing.
                removeSelf();
            }
        });
        cameraRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The codes 0, 1 and 16 must match the cases in onRequestPermissionsResult;
                // tapping a row whose permission is already held does nothing.
                requestPermissionIfNeeded(Manifest.permission.CAMERA, 0);
            }
        });
        audioRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionIfNeeded(Manifest.permission.RECORD_AUDIO, 1);
            }
        });

        locationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionIfNeeded(Manifest.permission.ACCESS_FINE_LOCATION, 16);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (getActivity() instanceof PublishComponentProvider) {
            liveComponent = ((PublishComponentProvider) getActivity()).getComponent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.log("LivePermi", "onRequestPermissionsResult");
        // Logs each permission with its result, reading grantResults at the same index as
        // permissions.
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                Logger.log("LivePermi", String.format(
                        "onRequestPermissionsResult : requestCode:%d, permissions:%s, grant:%d", requestCode,
                        permissions[i], grantResults[i]));
            }
        }
        switch (requestCode) {
            case 0:
                // An empty result, as when the system request is cancelled, changes nothing, and
                // the fragment stays.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        cameraSelected.setVisibility(View.VISIBLE);
                        // A camera grant starts the preview only when the camera is required.
                        if (this.needCamera) {
                            liveComponent.showPreview();
                        }
                    } else {
                        cameraSelected.setVisibility(View.INVISIBLE);
                        // A camera refusal closes the whole publisher, not just this fragment.
                        Activity activity = getActivity();
                        if (activity != null) {
                            Logger.log("LivePermi", "onRequestPermissionsResult1 finish");
                            activity.finish();
                        }
                    }
                }
                break;
            case 1:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        micSelected.setVisibility(View.VISIBLE);
                        // With the camera not required, the microphone grant is what starts the
                        // preview; with it required, case 0 does this instead.
                        if (!this.needCamera) {
                            liveComponent.showPreview();
                        }
                    } else {
                        micSelected.setVisibility(View.INVISIBLE);
                        Activity activity = getActivity();
                        if (activity != null) {
                            Logger.log("LivePermi", "onRequestPermissionsResult2 finish");
                            activity.finish();
                        }
                    }
                }
                break;

            // A location refusal only clears the tick and never finishes the host.
            case 16:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        locationSelected.setVisibility(View.VISIBLE);
                    } else {
                        locationSelected.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Example: with needCamera false and the microphone granted, cameraPermission is true and
        // nothing happens. With needCamera true and the camera denied, the host finishes whatever
        // the microphone state.
        boolean cameraPermission =
                !needCamera || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;
        if (!cameraPermission || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_DENIED) {
            Activity activity = getActivity();
            if (activity != null) {
                Logger.log("LivePermi", "onDetach");
                activity.finish();
            }
        }
    }

    private void removeSelf() {
        // commit schedules the removal rather than running it at once; detaching, and with it the
        // onDetach check, follow when it runs.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    private boolean requestPermissionIfNeeded(String permission, int requestCode) {
        // Returns true only when the permission is already held. Otherwise it issues a
        // fragment-level request, whose result returns to this fragment's
        // onRequestPermissionsResult, and returns false.
        if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {permission}, requestCode);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again after the system permission dialog closes, so the last needed grant
        // removes the fragment without a further tap.
        boolean cameraPermission =
                !needCamera || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;
        // audioPermission needs record audio, and fine location while the location row is shown.
        // The fragment therefore stays while a shown location is refused, even when the camera and
        // microphone are granted.
        boolean audioPermission = (locationRow.getVisibility() == View.GONE
                || ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        // The removal then reaches onDetach, whose check passes because the camera (when needed)
        // and the microphone are both granted.
        if (audioPermission && cameraPermission) {
            removeSelf();
        }
    }


}

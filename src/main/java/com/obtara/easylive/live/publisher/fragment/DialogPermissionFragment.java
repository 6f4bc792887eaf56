/*
 * A dialog lists camera, microphone and location rows, each with a check mark that shows when that
 * permission is already granted. Tapping a row asks the system for that one permission, and the
 * result callback redraws the marks. refreshPermissionState runs once the views are bound in
 * onCreateView, and again after each non-empty result for codes 0, 1 and 16. Refusing camera or
 * microphone finishes the host activity, while refusing location only redraws the marks.
 */
package com.obtara.easylive.live.publisher.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortavio.live.R;
import com.obtara.easylive.global.GlobalConfigManager;

public class DialogPermissionFragment extends DialogFragment {

    private ImageView cancelButton;
    private LinearLayout cameraLayout;
    private LinearLayout audioLayout;
    private LinearLayout locationLayout;
    private ImageView cameraSelected;
    private ImageView micSelected;
    private ImageView locationSelected;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout parameters of the XML root element are not applied.
        View root = inflater.inflate(R.layout.el_live_fragment_permission_request, null, false);
        cancelButton = root.findViewById(R.id.live_permission_request_cancel);
        cameraLayout = root.findViewById(R.id.live_permission_request_rl_camera);
        audioLayout = root.findViewById(R.id.live_permission_request_rl_audio);
        locationLayout = root.findViewById(R.id.live_permission_request_rl_location);

        cameraSelected = root.findViewById(R.id.live_permission_camera_selected);
        micSelected = root.findViewById(R.id.live_permission_mic_selected);
        locationSelected = root.findViewById(R.id.live_permission_location_selected);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel icon removes this fragment through a transaction instead of calling
                // dismiss().
                closeFragment();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request codes 0, 1 and 16 are matched in onRequestPermissionsResult, where
                // they decide what happens on refusal.
                requestPermission(Manifest.permission.CAMERA, 0);
            }
        });

        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermission(Manifest.permission.RECORD_AUDIO, 1);
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 16);
            }
        });

        // This must come after the findViewById calls, because refreshPermissionState writes to
        // the fields they fill.
        refreshPermissionState();
        return root;
    }

    private void refreshPermissionState() {
        // When the server config sets getStartliveneedgps() to 1, the location row is hidden.
        // Nothing shown here makes it visible again, and the null check on getCountrysafe() leaves
        // the row as it is when that section is absent.
        if (GlobalConfigManager.getInstance().getServerConfig().getCountrysafe() != null
                &&GlobalConfigManager.getInstance().getServerConfig().getCountrysafe().getStartliveneedgps()==1){
            locationLayout.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the mark's space, so a row does not change width when a
        // permission is granted.
        cameraSelected.setVisibility(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED ? View.VISIBLE : View.INVISIBLE);
        micSelected.setVisibility(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED ? View.VISIBLE : View.INVISIBLE);
        locationSelected.setVisibility(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // An empty grantResults array, as when the request is interrupted, leaves the
                // marks and the activity untouched.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        refreshPermissionState();
                    } else {
                        refreshPermissionState();
                        // getActivity() returns null once the fragment is detached, so finish() is
                        // only called while a host exists.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
                break;
            case 1:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        refreshPermissionState();
                    } else {
                        refreshPermissionState();
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
                break;
            // Location is not required here: a refusal only redraws the marks, and the activity
            // keeps running.
            case 16:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        refreshPermissionState();
                    } else {
                        refreshPermissionState();
                    }
                }
                break;

            case 17:
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
        }
    }

    private void closeFragment() {
        // This dereferences getActivity() without a check, so it must only run while the fragment
        // is attached.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }

    /**
     * The fragment's own requestPermissions is used, not the activity's, so the answer is
     * delivered to this class's onRequestPermissionsResult. The method returns true when the
     * permission is already held and false after it launches a request, and every caller here
     * ignores that value.
     */
    private boolean requestPermission(String permission, int code) {
        if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, code);
            return false;
        }
        return true;
    }
}

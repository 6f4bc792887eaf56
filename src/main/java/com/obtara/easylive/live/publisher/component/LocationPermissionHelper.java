/*
 * Manages the city label on the live prepare screen and the fine location permission behind it.
 * The label shows the stored city or a fresh fix from LocationHelper; tapping it while it still
 * shows the no-location string either asks for the permission again or opens this app's system
 * settings page. Permission requests use request code 17 and the settings page code 18, so the
 * host must pass its permission results to handlePermissionResult and its activity results to
 * handleSettingsResult for the label to refresh.
 */
package com.obtara.easylive.live.publisher.component;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.publisher.fragment.LivePrepareBaseFragment;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.LocationHelper;
import com.obtara.easylive.utils.StatsUtils;

public class LocationPermissionHelper {

    private final LivePublishActivity activity;
    private final TextView locationText;
    private final LivePrepareBaseFragment prepareFragment;

    public LocationPermissionHelper(LivePublishActivity activity, TextView locationText, LivePrepareBaseFragment prepareFragment) {
        this.activity = activity;
        this.locationText = locationText;
        this.prepareFragment = prepareFragment;
        // The label text is compared with the no-location string, so taps do nothing once a city
        // has been shown.
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getString(R.string.el_live_prepare_no_location).contentEquals(locationText.getText())) {
                    requestOrOpenSettings();
                }
            }
        });
    }

    /**
     * Only a successful fix updates the label, writing the city from UserSession and removing the
     * background; failures leave the label as it was.
     */
    public void refreshCity() {
        LocationHelper.startLocation(activity, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (locationText != null) {
                    locationText.setText(UserSession.getLocation().getCity());
                    locationText.setBackgroundResource(0);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    public void showLocationDialog() {
       DialogUtils.showDialog(activity, activity.getString(R.string.location_dialog_content), activity.getString(R.string.location_dialog_title), activity.getString(R.string.location_dialog_open), activity.getString(R.string.location_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocationHelper.openLocationSettings(activity);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void requestOrOpenSettings() {
        // shouldShowRequestPermissionRationale is true only after an earlier denial without "don't
        // ask again"; it is false both before the first request and after a permanent denial, and
        // both of those cases go to the settings page.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            prepareFragment.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 17);
        } else {
            StatsUtils.onEvent(activity, "权限设为拒绝_打开当前应用设置页");
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The package: URI points the details screen at this app; code 18 brings the result
            // back through handleSettingsResult.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 18);
        }
    }

    public void handlePermissionResult(int requestCode, int[] grantResults) {
        // An empty grantResults array, as delivered for a cancelled request, is ignored; only the
        // first entry is checked.
        if (requestCode == 17 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refreshCity();
            } else if (GlobalConfigManager.getInstance().getServerConfig().getCountrysafe() != null && GlobalConfigManager.getInstance().getServerConfig().getCountrysafe().getStartliveneedgps() == 1) {
                showLocationDialog();
            }
        }
    }

    /**
     * Returns true when the result came from the settings page and was handled here, so the caller
     * can skip its own handling; the city is refreshed whether or not the user changed anything
     * there.
     */
    public boolean handleSettingsResult(int requestCode) {
        if (requestCode == 18) {
            refreshCity();
            return true;
        }
        return false;
    }

    public void requestLocationPermission() {
        // Unlike requestOrOpenSettings, this asks through the activity rather than the prepare
        // fragment, with the same code 17.
        activity.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 17);
    }

    /**
     * A stored city is shown at once without a new location request; an empty one triggers
     * refreshCity.
     */
    public void loadCity() {
        if (!TextUtils.isEmpty(UserSession.getLocation().getCity())) {
            locationText.setText(UserSession.getLocation().getCity());
            locationText.setBackgroundResource(0);
        } else {
            refreshCity();
        }
    }

    /**
     * Returns true when a permission request was started and the outcome will arrive through
     * handlePermissionResult, false when permission is already held and the city refresh has
     * begun.
     */
    public boolean ensureLocationPermission() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            refreshCity();
            return false;
        } else {
            requestLocationPermission();
            return true;
        }
    }
}

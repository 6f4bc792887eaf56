package com.obtara.easylive.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.update.UpdateManager;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.BackendServer;
import server.SystemActions;

/**
 * A newer version named by the server config is offered after start; accepting downloads
 * it, and the package is installed only when its MD5 matches and it is signed like the installed
 * app. A package that is not signed so (the one here) is downloaded and checked but never
 * installed.
 */
@RunWith(WithServer.class)
public class UpdateTest {

    @Test
    public void anOfferedUpdateIsDownloadedAndAnUnsignedPackageIsRefused() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        byte[] apk = "not a signed package".getBytes(StandardCharsets.UTF_8);
        SystemActions.of(BackendServer.state()).publishUpdate(BackendServer.state(),
                DeviceUtils.getVersionCode() + 1, "Faster rooms", "0", apk);
        AppDriver driver = new AppDriver();
        final Activity main = Robolectric.buildActivity(Activity.class).setup().get();

        // as the main screen does once the server config is in
        GlobalConfigManager.getInstance().fetchServerConfig(() -> {
            UpdateManager.create().scheduleUpdateCheck(main);
            return null;
        });
        View ok = null;
        for (int i = 0; i < 100 && ok == null; i++) { // the offer comes 5 s after the config
            driver.settle(0.1);
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            ok = d != null && d.isShowing() ? d.findViewById(R.id.el_update_ok_tv) : null;
        }
        assertNotNull("no update offer", ok);
        View offer = ShadowDialog.getLatestDialog().findViewById(R.id.el_update_dialog_content_tv);
        assertEquals("Faster rooms", ((android.widget.TextView) offer).getText().toString());

        ok.performClick();
        File saved = StorageUtils.getApkFile(SystemActions.md5Of(apk) + ".apk");
        for (int i = 0; i < 100 && !(saved.exists() && saved.length() == apk.length && !ShadowDialog.getLatestDialog().isShowing()); i++) {
            driver.settle(0.1);
        }
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress closed
        for (Intent i = shadowOf(driver.app()).getNextStartedActivity(); i != null; i = shadowOf(driver.app()).getNextStartedActivity()) {
            assertFalse("installer opened: " + i, "application/vnd.android.package-archive".equals(i.getType()));
        }
    }
}

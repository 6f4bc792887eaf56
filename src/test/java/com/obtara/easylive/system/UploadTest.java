package com.obtara.easylive.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.TombstoneUploader;
import com.obtara.easylive.pages.main.helpers.DebugUploadHelper;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.BackendServer;
import server.SystemActions;

/**
 * A native crash report (tombstone) left by an earlier run is sent to the server after the
 * app starts on Wi-Fi and then removed; the debug log is sent when the server config asks for it,
 * and removed once the server has kept it.
 */
@RunWith(WithServer.class)
public class UploadTest {

    @Test
    public void aTombstoneIsSentOnWifiAndRemoved() throws Exception {
        // a device on Wi-Fi with a tombstone left by an earlier run
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) new AppDriver().app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File tomb = new File(StorageUtils.getTombsDir(), "tombstone_01");
        Files.write(tomb.toPath(), "signal 11 (SIGSEGV)".getBytes(StandardCharsets.UTF_8));

        // the app's start looks for them (its 5 s wait does not hold up Robolectric's clock, so
        // the look this process's start made has passed already)
        TombstoneUploader.uploadTombstones();
        Net.until(() -> !BackendServer.state().crashReports().isEmpty());
        Net.until(() -> !tomb.exists());
        Map<String, String> report = BackendServer.state().crashReports().get(0);
        assertEquals("tombstone_01", report.get("filename"));
        assertEquals("19", report.get("size"));
    }

    @Test
    public void theDebugLogIsSentWhenTheServerAsks() throws Exception {
        SystemActions sys = SystemActions.of(BackendServer.state());
        sys.askForDebugLogs(true);
        AppDriver driver = new AppDriver();
        // as the main screen does once the server config is in
        GlobalConfigManager.getInstance().fetchServerConfig(() -> {
            DebugUploadHelper.uploadDebugInfo(this);
            com.obtara.easylive.config.Logger.i("UploadTest", "the app logs on"); // an empty log is not sent
            return null;
        });
        for (int i = 0; i < 100 && sys.debugLogs().isEmpty(); i++) { // sent 3 s after the config
            driver.settle(0.1);
        }
        assertFalse(sys.debugLogs().isEmpty());
        Map.Entry<String, byte[]> log = sys.debugLogs().entrySet().iterator().next();
        assertTrue(log.getValue().length > 0);
        assertEquals("0", sys.reports("uploaddebuglogfile").get(0).get("type"));
        File local = com.obtara.easylive.config.Logger.getLogFile();
        Net.until(() -> local == null || !local.exists());
        assertFalse(local != null && local.exists());
    }
}

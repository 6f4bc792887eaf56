package com.obtara.easylive.anchor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.pages.main.activitys.NewFunctionGuideActivity;
import com.tortavio.live.R;

/**
 * What the anchor tests share: the way from the main screen to the prepare screen, and the
 * real-name details given at the certification gate.
 */
public final class Studio {

    private Studio() {
    }

    /**
     * Opens the app on its main screen, taps start-live and the chooser's option, and allows the
     * prepare screen's permissions as the user does (tapping each row).
     */
    public static LivePublishActivity prepare(AppDriver d, int option) {
        d.launch();
        if (d.await(NewFunctionGuideActivity.class, 5) != null) {
            d.current().finish();
        }
        assertNotNull(d.await(MainActivity.class, 5));
        d.settle(1);
        d.click(R.id.main_tab_bottom_start_live);
        shadowOf(d.app()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        LivePublishActivity studio = d.await(LivePublishActivity.class, 5);
        assertNotNull(studio);
        d.settle(1);
        for (int row : new int[] {R.id.live_permission_request_rl_camera, R.id.live_permission_request_rl_audio,
                R.id.live_permission_request_rl_location}) {
            if (d.find(row) != null) {
                d.click(row);
            }
        }
        d.settle(0.5);
        return studio;
    }

    /**
     * On the certification screen: gives the details and submits them; the server takes them, and
     * the liveness check is refused (the Megvii stand-in has no licence).
     */
    public static void submitCertDetails(AppDriver d) throws Exception {
        d.type(R.id.edt_name, "Anna Li");
        d.type(R.id.edt_mobile, "13900000001");
        d.type(R.id.edt_card_num, "11010519491231002X");
        d.click(R.id.btn_auth);
        d.waitFor(() -> d.app().getString(R.string.face_auth_error).equals(d.latestToast()));
    }
}

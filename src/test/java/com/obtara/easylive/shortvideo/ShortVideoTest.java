package com.obtara.easylive.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.live.screenrecord.activity.ScreenRecordPlayerActivity;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.pages.main.activitys.NewFunctionGuideActivity;
import com.obtara.easylive.pages.main.activitys.ShortVideoActivity;
import com.obtara.easylive.pages.main.activitys.ShortVideoChooseActivity;
import com.obtara.easylive.pages.main.activitys.ShortVideoPublishActivity;
import com.obtara.easylive.pages.main.activitys.ShortVideoShareForWXActivity;
import com.obtara.easylive.pages.personal.activity.PersonalProductionActivity;
import com.obtara.easylive.ui.ShortVideoViewHolder;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.VideoUploader;
import com.tortavio.live.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import server.BackendServer;
import server.ShortVideos;
import server.UserRecord;

/**
 * The short videos as a signed-in user reaches them from the main screen's video tab,
 * the start-live chooser and the links the app's pages open.
 */
@RunWith(WithServer.class)
public class ShortVideoTest {

    private final AppDriver d = new AppDriver();
    private UserRecord me;
    private UserRecord bob;
    private ShortVideos videos;

    @Before
    public void signIn() {
        me = BackendServer.state().createUser("Anna", UserRecord.FEMALE);
        bob = BackendServer.state().createUser("Bob", UserRecord.MALE);
        videos = ShortVideos.of(BackendServer.state());
        Net.logIn(me);
    }

    private void openMainScreen() {
        d.launch();
        if (d.await(NewFunctionGuideActivity.class, 5) != null) {
            d.current().finish();
        }
        assertTrue("main screen: " + d.current(), d.await(MainActivity.class, 5) != null);
        d.settle(1);
    }

    private void has(String text) {
        assertTrue(text + " not in " + d.texts(), d.texts().contains(text));
    }

    /** The first cell of the productions grid on screen, once the list has come. */
    private android.view.View firstProduction() {
        for (int i = 0; i < 50; i++) {
            PullToRefreshView grid = (PullToRefreshView) d.find(R.id.el_gallery_recy);
            if (grid != null && grid.getRecyclerView().getChildCount() > 0) {
                return grid.getRecyclerView().getChildAt(0);
            }
            d.settle(0.1);
        }
        throw new AssertionError("no production on " + d.current() + " " + d.texts());
    }

    private void link(String query) {
        SchemeRouter.handleUri(d.current(), "liveapp://?ac=" + query);
        d.settle(2);
    }

    /**
     * The video tab plays the newest video; like, follow, share and a gift reach the server. A pull
     * with the server out of reach ends the refresh and closes the loading dialog.
     */
    @Test
    public void e1_videoTabLikeFollowShareAndGift() {
        ShortVideos.Video v = videos.publish(bob.userId, "Bob dances");
        openMainScreen();
        d.clickText("Video");
        d.settle(2);
        has("Bob");
        has("Bob dances");

        d.click(R.id.el_video_zan_iv);
        assertTrue(v.likers.contains(me.userId));
        has("1");

        d.click(R.id.el_video_follow_iv);
        assertTrue(BackendServer.state().follows().isFollowing(me.userId, bob.userId));
        assertEquals("关注成功！", d.latestToast());

        d.click(R.id.el_video_share_iv);
        d.clickText("WeChat");
        assertEquals(1, v.shares);
        d.clickText("Cancel"); // the device has no WeChat

        long coins = BackendServer.state().user(me.userId).coins;
        d.click(R.id.el_video_gift_iv);
        d.clickText("Kiss");
        d.clickText("send");
        d.settle(1);
        List<Map<String, String>> gifts = videos.gifts();
        assertEquals(1, gifts.size());
        assertEquals(String.valueOf(bob.userId), gifts.get(0).get("to"));
        assertEquals(coins - 50, BackendServer.state().user(me.userId).coins);

        BackendServer.stop();
        d.pullToRefresh(R.id.video_fragment_list);
        assertFalse(((PullToRefreshView) d.find(R.id.video_fragment_list)).isRefreshing());
        assertEquals(0, d.dialogs().size());
    }

    /**
     * From the start-live chooser: pick a local video, a topic and a title, publish; the
     * upload library sends the file to the storage and the video tab then lists the video.
     */
    @Test
    public void e3_publishAVideoFromTheChooser() throws Exception {
        File mp4 = tinyMp4(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dance.mp4"));
        MediaStoreStandIn.video(mp4, 15000);
        openMainScreen();
        pointUploadsAtServer();
        d.click(R.id.main_tab_bottom_start_live);
        PopupWindow chooser = shadowOf(d.app()).getLatestPopupWindow();
        chooser.getContentView().findViewById(R.id.pop_playation_select_short_video).performClick();
        d.settle(1);
        assertTrue(String.valueOf(d.current()), d.current() instanceof ShortVideoPublishActivity);
        has("Dance");
        has("Music");

        d.click(R.id.short_video_publish_video_tv);
        assertTrue(String.valueOf(d.current()), d.current() instanceof ShortVideoChooseActivity);
        has("00:15");
        d.click(R.id.short_video_cover);
        d.settle(1);
        assertTrue(String.valueOf(d.current()), d.current() instanceof ShortVideoPublishActivity);
        assertTrue(d.find(R.id.short_video_publish_video_rechoose_tv).isShown());

        d.clickText("Music");
        d.type(R.id.short_video_publish_content_et, "My first dance");
        d.click(R.id.short_video_publish_tv);
        d.settle(3);
        assertTrue(String.valueOf(d.current()), d.current() instanceof MainActivity);
        ShortVideos.Video v = videos.published(me.userId).get(0);
        assertEquals("My first dance", v.title);
        assertEquals("Music", v.topic.name);
        assertEquals(mp4.length(), BackendServer.state().file(v.url.substring(v.url.lastIndexOf('/') + 1)).bytes.length);

        d.clickText("Video");
        d.settle(2);
        has("My first dance");
        has("#Music");
    }


    /** A page's share request for one's own video offers delete; the video then leaves the lists. */
    @Test
    public void e4_shareRequestDeletesMyOwnVideo() {
        ShortVideos.Video v = videos.publish(me.userId, "My clip");
        openMainScreen();
        link("share&type=shortvideo&source=weex&videoid=" + v.id + "&uid=" + me.userId);
        assertTrue(String.valueOf(d.current()), d.current() instanceof ShortVideoShareForWXActivity);
        d.clickText("Delete video");
        d.clickText("删除");
        d.settle(1);
        assertEquals("短视频删除成功！", d.latestToast());
        assertEquals(ShortVideos.DELETED, v.status);
        assertTrue(String.valueOf(d.current()), d.current() instanceof MainActivity);

        d.clickText("Video");
        d.settle(2);
        assertFalse(d.texts().contains("My clip"));
    }

    /** My video from my productions: like it, then delete it; another user's video can be reported. */
    @Test
    public void e5_playMyVideosLikeDeleteAndReport() {
        ShortVideos.Video mine = videos.publish(me.userId, "My clip");
        openMainScreen();
        link("elmyproduct&index=0&userid=" + me.userId);
        firstProduction().performClick();
        d.settle(1);
        assertTrue(String.valueOf(d.current()), d.current() instanceof ScreenRecordPlayerActivity);

        d.click(R.id.screen_record_player_commend_tv_parent);
        assertTrue(mine.likers.contains(me.userId));
        has("1");

        ((BaseActivity) d.current()).getTitleBar().getChildAt(1).performClick(); // the "more" icon
        d.settle(0.5);
        d.clickText("Delete");
        d.settle(1);
        assertEquals(ShortVideos.DELETED, mine.status);
        assertTrue(String.valueOf(d.current()), d.current() instanceof PersonalProductionActivity);

        ShortVideos.Video his = videos.publish(bob.userId, "His clip");
        link("elmyproduct&index=0&userid=" + bob.userId);
        firstProduction().performClick();
        d.settle(1);
        ((BaseActivity) d.current()).getTitleBar().getChildAt(1).performClick();
        d.settle(0.5);
        d.clickText("Report");
        d.clickText("Advertising");
        d.settle(1);
        assertEquals(1, videos.reports().size());
        assertEquals(String.valueOf(bob.userId), videos.reports().get(0).get("targetid"));
        assertEquals(ShortVideos.PUBLISHED, his.status);
    }

    /** The video broadcast receivers of the holders on screen. */
    private int videoReceivers() throws Exception {
        int n = 0;
        for (String receiver : d.localReceivers()) {
            n += receiver.startsWith(ShortVideoViewHolder.class.getName()) ? 1 : 0;
        }
        return n;
    }

    /**
     * A link opens one video with a back button; closing it leaves none of its holders hearing
     * the video broadcasts. A deleted video's link says so and closes.
     */
    @Test
    public void e2_linkOpensOneVideo() throws Exception {
        ShortVideos.Video v = videos.publish(bob.userId, "Bob sings");
        openMainScreen();
        int mainScreenReceivers = videoReceivers();
        link("shortvideodetail&videoid=" + v.id);
        assertTrue(String.valueOf(d.current()), d.current() instanceof ShortVideoActivity);
        has("Bob sings");
        assertTrue(d.find(R.id.el_video_back_iv).isShown());
        d.click(R.id.el_video_back_iv);
        d.settle(0.5);
        assertTrue(d.current() instanceof MainActivity);
        assertEquals(mainScreenReceivers, videoReceivers());

        v.status = ShortVideos.DELETED;
        link("shortvideodetail&videoid=" + v.id);
        assertEquals("该视频已被删除", d.latestToast());
        assertTrue(String.valueOf(d.current()), d.current() instanceof MainActivity);
    }

    // ---- the device ---------------------------------------------------------------------------

    /**
     * The upload library asks its cloud where to upload; here its zone (the library's own setting
     * for the upload host) names the stand-in server.
     */
    private static void pointUploadsAtServer() throws ReflectiveOperationException {
        Field manager = VideoUploader.class.getDeclaredField("uploadManager");
        manager.setAccessible(true);
        Field config = com.qiniu.android.storage.UploadManager.class.getDeclaredField("config");
        config.setAccessible(true);
        ((com.qiniu.android.storage.Configuration) config.get(manager.get(null))).zone =
                new com.qiniu.android.common.FixedZone(new String[] {"127.0.0.1:" + BackendServer.port()});
    }

    /** A tiny mp4 box tree with one H.264 (avc1) video track: ftyp, moov/trak/mdia/minf/stbl/stsd. */
    static File tinyMp4(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(512);
            out.writeBytes("isom");
            int avc1 = 8 + 78;
            int stsd = 8 + 8 + avc1;
            int stbl = 8 + stsd;
            int minf = 8 + stbl;
            int mdia = 8 + minf;
            int trak = 8 + mdia;
            int moov = 8 + trak;
            for (Object[] box : new Object[][] {{moov, "moov"}, {trak, "trak"}, {mdia, "mdia"}, {minf, "minf"}, {stbl, "stbl"}, {stsd, "stsd"}}) {
                out.writeInt((Integer) box[0]);
                out.writeBytes((String) box[1]);
            }
            out.writeInt(0); // version, flags
            out.writeInt(1); // one sample entry
            out.writeInt(avc1);
            out.writeBytes("avc1");
            out.write(new byte[78]);
        }
        return file;
    }

    /** The device's media store, with the videos put on the device. */
    public static class MediaStoreStandIn extends ContentProvider {
        private static File file;
        private static int duration;

        static void video(File f, int durationMs) {
            file = f;
            duration = durationMs;
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                    Robolectric.buildContentProvider(MediaStoreStandIn.class).create().get());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION});
            if (file != null) {
                c.addRow(new Object[] {1, file.getAbsolutePath(), duration});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

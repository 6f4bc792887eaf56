package com.obtara.easylive.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.obtara.easylive.AppDriver;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.pages.personal.activity.GalleryViewActivity;
import com.obtara.easylive.pages.personal.activity.PersonalEditActivity;
import com.obtara.easylive.pages.personal.activity.PersonalHeadphotoActivity;
import com.obtara.easylive.pages.personal.activity.PersonalProductionActivity;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.widget.MyTitleBar;
import com.tortavio.live.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import server.BackendServer;
import server.Personal;
import server.Room;
import server.ShortVideos;
import server.State;
import server.UserRecord;

/**
 * The personal pages that take pictures from the device (the avatar, the gallery) and the
 * productions lists, as the signed-in user reaches them.
 */
@RunWith(WithServer.class)
public class PersonalMediaTest {

    private final AppDriver d = new AppDriver();
    private UserRecord me;

    @Before
    public void signIn() throws Exception {
        me = BackendServer.state().createUser("Me", UserRecord.MALE);
        me.userLevel = 5; // the gallery takes uploads from level 5
        // signed in with the profile the login answer carries
        String token = BackendServer.state().login(me);
        SimpleUserInfo profile = new Gson().fromJson(me.toJson(true, token), SimpleUserInfo.class);
        EasyLiveManager.getInstance().setUserInfo(profile);
        GlobalConfigManager.getInstance().onConfigReady(null);
        Net.until(() -> GlobalConfigManager.getInstance().getServerConfig() != null);
    }

    /** A picture of the given size in the device's gallery, as the gallery app hands it over. */
    private Intent galleryAnswer(int width, int height) throws Exception {
        File picture = new File(d.app().getExternalCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(picture));
    }

    private void has(String text) {
        assertTrue(text + " not in " + d.texts(), d.texts().contains(text));
    }

    @Test
    public void f2_anAvatarPickedAndCroppedIsUploadedAndShownWhenItsPageOpensAgain() throws Exception {
        String before = me.headphoto;
        d.open(new Intent(d.app(), PersonalEditActivity.class).putExtra("userinfo", UserSession.getUserInfo()));
        d.answerOutside(Intent.ACTION_CHOOSER, galleryAnswer(300, 200));
        d.click(R.id.personal_edit_headphoto);
        d.clickText(d.app().getResources().getStringArray(R.array.photo_up_flag)[1]);
        d.settle(2);

        String url = BackendServer.state().user(me.userId).headphoto;
        assertNotEquals(before, url);
        State.StoredFile stored = BackendServer.state().file(url.substring(url.lastIndexOf('/') + 1));
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(stored.bytes));
        assertEquals("cropped to a square", 200, sent.getWidth());
        assertEquals(200, sent.getHeight());
        assertEquals(url, UserSession.getUserInfo().getHeadPhoto());

        // the avatar page of the user, opened again, shows the new picture
        d.current().finish();
        d.settle(0.5);
        Activity page = d.open(new Intent(d.app(), PersonalHeadphotoActivity.class).putExtra("userinfo", UserSession.getUserInfo()));
        d.settle(2);
        ImageView avatar = (ImageView) page.findViewById(com.obtara.easylive.appunion.R.id.personal_headphoto_iv);
        assertTrue(String.valueOf(avatar.getDrawable()), avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(200, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void f5_aGalleryPhotoIsUploadedShownAndDeleted() throws Exception {
        d.open(new Intent(d.app(), PersonalProductionActivity.class).putExtra("userid", me.userId).putExtra("index", 1));
        d.answerOutside(Intent.ACTION_CHOOSER, galleryAnswer(400, 300));
        d.click(R.id.el_personal_production_gallery_add);
        d.settle(3);
        assertEquals(1, Personal.of(BackendServer.state()).photos(me.userId).size());
        RecyclerView grid = galleryGrid();
        assertEquals(1, grid.getAdapter().getItemCount());

        // the photo opens full screen; its owner deletes it
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        d.settle(1);
        assertTrue(String.valueOf(d.current()), d.current() instanceof GalleryViewActivity);
        ((MyTitleBar) d.find(R.id.act_titlebar)).getRightView().performClick();
        d.settle(0.5);
        d.clickText(d.app().getString(com.tortavio.photopicker.R.string.delete));
        d.settle(2);
        assertTrue(Personal.of(BackendServer.state()).photos(me.userId).isEmpty());
        assertTrue(String.valueOf(d.current()), d.current() instanceof PersonalProductionActivity);
        assertEquals(0, galleryGrid().getAdapter().getItemCount());
    }

    private RecyclerView galleryGrid() {
        return ((PullToRefreshView) d.find(R.id.el_gallery_recy)).getRecyclerView();
    }

    @Test
    public void f5_replaysAreListedAndDeletedAndShortVideosListed() throws Exception {
        Room replay = new Room(BackendServer.state().rooms().newSessionId(), me.userId);
        replay.status = Room.VIDEO;
        replay.title = "Evening replay";
        BackendServer.state().rooms().add(replay);
        ShortVideos.Video video = ShortVideos.of(BackendServer.state()).publish(me.userId, "Dance");
        video.likers.add(7);
        video.likers.add(8);

        d.open(new Intent(d.app(), PersonalProductionActivity.class).putExtra("userid", me.userId).putExtra("index", 2));
        has("Evening replay");
        // its owner deletes the replay from the row's menu
        d.click(R.id.personal_list_item_live_more_iv);
        d.clickText(d.app().getResources().getStringArray(R.array.live_more)[1]);
        d.settle(1);
        assertFalse(d.texts().contains("Evening replay"));
        assertEquals(Room.NOT_LIVE, BackendServer.state().rooms().get(replay.sessionId).status);
        d.current().finish();
        d.settle(0.5);
        d.open(new Intent(d.app(), PersonalProductionActivity.class).putExtra("userid", me.userId).putExtra("index", 0));
        assertEquals(1, galleryGrid().getAdapter().getItemCount());
        has("2"); // the short video's likes
    }
}

package com.obtara.easylive.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.live.publisher.activity.AddTopicActivity;
import com.obtara.easylive.live.publisher.activity.LiveAnchorChangeCoverActivity;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.live.publisher.component.viewcomponent.MiniPlayerLayout;
import com.obtara.easylive.live.publisher.fragment.LiveVideoAnchorFragment;
import com.obtara.easylive.live.publisher.view.lyrics.VerbatimLrcView;
import com.obtara.easylive.live.search.activity.SearchActivity;
import com.obtara.easylive.live.song.activitys.CategorySongActivity;
import com.obtara.easylive.live.song.activitys.SongActivity;
import com.obtara.easylive.live.song.activitys.SongListActivity;
import com.obtara.easylive.live.song.activitys.StarListActivity;
import com.obtara.easylive.live.song.activitys.StarSongActivity;
import com.tortavio.live.R;
import com.tortavio.songstudio.audioeffect.AudioEffect;
import com.tortavio.songstudio.audioeffect.AudioEffectStyleEnum;
import com.tortavio.songstudio.recording.camera.preview.PreviewFilterType;
import com.tortavio.songstudio.recording.camera.preview.TortavioRecordingPreviewScheduler;
import com.tortavio.songstudio.recording.camera.preview.VideoFilterParam;
import com.tortavio.songstudio.recording.video.CommonVideoRecordingStudio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import server.Anchors;
import server.BackendServer;
import server.Notice;
import server.Room;
import server.Songs;
import server.UserRecord;

/**
 * The anchor's tools around a live: topic and cover on the prepare screen,
 * beauty, filters and voice effects, karaoke, summoning fans; each started from the main screen's
 * start-live button as the anchor does.
 */
@RunWith(WithServer.class)
public class AnchorToolsTest {

    private final AppDriver d = new AppDriver();
    private UserRecord me;
    private LivePublishActivity studio;

    @Before
    public void signIn() {
        me = BackendServer.state().createUser("Anna", UserRecord.FEMALE);
        Net.logIn(me);
    }

    /** A topic from the full list and a cover picked and cropped go on air with the room. */
    @Test
    public void theTopicAndCoverChosenOnThePrepareScreenGoWithTheRoom() throws Exception {
        prepare(com.obtara.easylive.appunion.R.id.pop_playation_select_video);
        // one topic fits inline; the others are behind the add-topic button
        d.click(R.id.live_preview_add_topic);
        assertNotNull(d.await(AddTopicActivity.class, 5));
        d.clickText("Music");
        assertNotNull(d.await(LivePublishActivity.class, 5));
        assertEquals("Music", ((TextView) d.find(R.id.live_preview_title)).getText().toString());

        File picture = new File(d.app().getExternalCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        d.answerOutside(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picture)));
        d.click(R.id.live_prepare_user_icon);
        assertNotNull(d.await(LiveAnchorChangeCoverActivity.class, 5));
        d.click(R.id.el_anchor_change_cover_cover);
        d.clickText(d.app().getResources().getStringArray(R.array.photo_up_flag)[1]);
        d.settle(1);
        d.clickText("Submit");
        assertNotNull(d.await(LivePublishActivity.class, 5));
        String cover = me.headphoto;
        assertTrue(cover, cover.startsWith(BackendServer.baseUrl() + "/files/"));

        d.click(R.id.live_publish_launcher);
        d.waitFor(() -> anchorFragment() instanceof LiveVideoAnchorFragment);
        Room room = BackendServer.state().rooms().byAnchor(me.userId);
        assertEquals("Music", room.title);
        assertEquals("Music", room.topic);
        assertEquals(cover, room.cover);
        // the topic's room list shows the room under its cover
        String list = get("/api_room.php?ac=getlivetopicsidlist&topicid=" + room.topicId);
        assertTrue(list, list.contains("\"sessionid\":" + room.sessionId));
        assertTrue(list, list.contains(cover));
    }

    /**
     * The SenseTime licence is refused, and the beauty sheet works without it: its sliders and
     * filters go to the A/V engine's own preview filter; the voice effects to its recorder.
     */
    @Test
    public void beautyFiltersAndVoiceEffectsWorkThroughTheEngineWithoutSenseTime() throws Exception {
        prepare(com.obtara.easylive.appunion.R.id.pop_playation_select_video);
        assertFalse(com.sensetime.stmobile.a_2.isActivated());
        PublishStudio publisher = studio.getComponent();
        d.click(R.id.live_beauty_opt_tv);
        View sheet = shadowOf(d.app()).getLatestPopupWindow().getContentView();
        ((SeekBar) sheet.findViewById(R.id.progressbar_white)).setProgress(80);
        VideoFilterParam picture = ((TortavioRecordingPreviewScheduler) field(publisher, "previewScheduler")).getFilterParam();
        assertEquals(0.8f, picture.getBeautifyWhitenStrength(), 0.001f);
        tap(textIn(sheet, "滤镜"));
        d.settle(0.5);
        tap(textIn(sheet, PreviewFilterType.PREVIEW_SENXI.getName()));
        assertEquals(PreviewFilterType.PREVIEW_SENXI, picture.getFilterType());
        assertEquals(PreviewFilterType.PREVIEW_SENXI, publisher.getPreviewFilterType());

        goLive();
        d.click(R.id.live_anchor_opt_more);
        d.clickText(d.app().getString(R.string.live_room_opt_audio_effect));
        d.click(R.id.live_actionsheet_audioeffect_item_2);
        assertEquals(AudioEffectStyleEnum.ROCK, publisher.getAudioEffectStyle());
        AudioEffect voice = ((CommonVideoRecordingStudio) field(publisher, "recordingStudio")).getAudioEffect();
        assertEquals(AudioEffectStyleEnum.ROCK.getId(), voice.getSongStyleId());
        assertFalse(com.sensetime.stmobile.a_2.isActivated());
    }

    /**
     * On air, the anchor picks a song from the server's list (the song library's header leads
     * to the backing tracks, the star songs and song search); its accompaniment and lyrics are
     * downloaded, the lyrics show in the mini player and follow the song once it plays, and the
     * server learns what is sung.
     */
    @Test
    public void aPickedSongIsDownloadedAndSungWithItsLyrics() throws Exception {
        prepare(com.obtara.easylive.appunion.R.id.pop_playation_select_video);
        Room room = goLive();
        d.click(R.id.live_anchor_opt_sing);
        assertNotNull(d.await(SongActivity.class, 5));
        d.settle(1);
        assertNotNull(d.findText("Demo Song One"));
        d.clickText(d.app().getString(R.string.accompaniment_song));
        reach(CategorySongActivity.class, "All songs");
        d.clickText("All songs");
        reach(SongListActivity.class, "Demo Song Two");
        back(CategorySongActivity.class);
        back(SongActivity.class);
        // star songs: a tag, a singer of it, the singer's songs
        d.clickText(d.app().getString(R.string.star_song));
        reach(StarSongActivity.class, "Female");
        d.clickText("Female");
        reach(StarListActivity.class, "Demo Artist A");
        ListView singers = (ListView) d.find(R.id.indexablelistview);
        View singer = d.findText("Demo Artist A");
        singers.performItemClick(singer, singers.getPositionForView(singer), 0);
        reach(SongListActivity.class, "Morning Light");
        d.click(R.id.select_song);
        assertNotNull(d.await(LivePublishActivity.class, 5));

        // the mini player downloads the song, loads its lyrics and plays it to its end, then closes
        PublishStudio publisher = studio.getComponent();
        assertEquals(9001L, publisher.getCurrentSong().getSongId());
        d.waitFor(() -> "Demo Song One".equals(Songs.of(BackendServer.state()).singing(room.sessionId)));
        MiniPlayerLayout player = (MiniPlayerLayout) field(anchorFragment(), "miniPlayer");
        d.settle(Songs.SONG_SECONDS);
        d.waitFor(() -> player.getParent() == null);
        File accompaniment = publisher.getCurrentSong().getLocalMusicFile();
        assertTrue(accompaniment.isFile() && accompaniment.length() > 0);
        VerbatimLrcView lyrics = player.findViewById(R.id.live_miniplayer_lyric_view);
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        assertEquals("Demo Song One", lyrics.getSongTitle());
        // the lyrics followed the song: its name, then its artist
        assertEquals("by Demo Artist A", lyrics.getCurrentLineText());
        assertEquals(9001, (int) Songs.of(BackendServer.state()).sung(me.userId).get(0)); // picked: recordsingsong

        // the next song is found by song search
        d.click(R.id.live_anchor_opt_sing);
        assertNotNull(d.await(SongActivity.class, 5));
        d.settle(1);
        d.clickText(d.app().getString(R.string.search_song_hint));
        assertNotNull(d.await(SearchActivity.class, 5));
        d.type(R.id.et_search, "river");
        d.click(R.id.tv_search);
        reach(SearchActivity.class, "River Song");
        d.click(R.id.select_song);
        assertNotNull(d.await(LivePublishActivity.class, 5));
        d.waitFor(() -> "River Song".equals(Songs.of(BackendServer.state()).singing(room.sessionId)));
        assertEquals(9004L, publisher.getCurrentSong().getSongId());
    }

    /** The anchor summons the fans: each fan gets a notice, and the day's quota goes down. */
    @Test
    public void summoningFansNotifiesThemAndUsesOneOfTheDaysSummons() throws Exception {
        UserRecord fan = BackendServer.state().createUser("Fan", UserRecord.MALE);
        BackendServer.state().follows().follow(fan.userId, me.userId);
        me.accountType1 = "tortavio";
        prepare(com.obtara.easylive.appunion.R.id.pop_playation_select_video);
        goLive();
        d.click(R.id.live_anchor_opt_more);
        d.clickText(d.app().getString(R.string.live_room_opt_audio_beckon));
        d.clickText("OK"); // the guide shown the first time
        d.settle(1);
        assertNotNull(d.find(R.id.button_beckon_send));
        d.type(R.id.edittext_beckon_content, "Come and sing along");
        d.click(R.id.button_beckon_send);
        d.clickText("OK");
        d.settle(1);

        assertEquals(Arrays.asList("Come and sing along"), Anchors.of(BackendServer.state()).summonsSent(me.userId));
        assertEquals(Anchors.SUMMONS_PER_DAY - 1, Anchors.of(BackendServer.state()).summonsLeft(me.userId));
        List<Notice> notices = BackendServer.state().pendingNotices(fan.userId);
        assertEquals(1, notices.size());
        assertNull(d.find(R.id.button_beckon_send));
    }

    /** With the day's summons used up, the dialog says so and nothing goes to the fans. */
    @Test
    public void withTheDaysSummonsUsedUpNothingIsSent() throws Exception {
        me.accountType1 = "tortavio";
        for (int i = 0; i < Anchors.SUMMONS_PER_DAY; i++) {
            Anchors.of(BackendServer.state()).useSummon(me.userId, "earlier");
        }
        prepare(com.obtara.easylive.appunion.R.id.pop_playation_select_video);
        goLive();
        d.click(R.id.live_anchor_opt_more);
        d.clickText(d.app().getString(R.string.live_room_opt_audio_beckon));
        d.clickText("OK");
        d.settle(1);
        d.type(R.id.edittext_beckon_content, "Once more");
        d.click(R.id.button_beckon_send);

        assertNotNull(d.findText(d.app().getString(R.string.fans_backon_remain_times_tips)));
        assertFalse(BackendServer.state().wasCalled("summonfans"));
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Waits until this screen is on top and shows the text. */
    private void reach(Class<? extends Activity> screen, String text) throws Exception {
        assertNotNull(d.await(screen, 5));
        d.waitFor(() -> d.findText(text) != null);
    }

    private void back(Class<? extends Activity> to) {
        d.current().onBackPressed();
        assertNotNull(d.await(to, 5));
    }

    private void prepare(int option) {
        studio = Studio.prepare(d, option);
    }

    private Fragment anchorFragment() {
        return studio.getSupportFragmentManager().findFragmentByTag("publish_component");
    }

    /** Goes on air from the prepare screen and waits until the stream is published. */
    private Room goLive() throws Exception {
        d.click(R.id.live_publish_launcher);
        d.waitFor(() -> anchorFragment() instanceof LiveVideoAnchorFragment);
        d.waitFor(AudioPublisherState::isLiving);
        d.settle(1);
        return BackendServer.state().rooms().byAnchor(me.userId);
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException next) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The view showing this text inside a popup's content. */
    private static View textIn(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = textIn(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void tap(View v) {
        assertNotNull(v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        d.settle(0.5);
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(BackendServer.baseUrl() + path).openStream();
                Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}

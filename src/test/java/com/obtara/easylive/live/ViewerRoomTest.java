package com.obtara.easylive.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.receiver.activity.LiveViewerActivity;
import com.obtara.easylive.live.receiver.fragment.LiveAudioViewerFragment;
import com.obtara.easylive.live.receiver.fragment.LiveVideoViewerFragment;
import com.obtara.easylive.live.receiver.fragment.ViewerCompleteFragment;
import com.obtara.easylive.live.session.SessionRedirectActivity;
import com.obtara.easylive.pages.register.activitys.LoginActivity;
import com.obtara.easylive.ui.widget.sticker.StickerView;
import com.tortavio.live.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import server.BackendServer;
import server.LiveRooms;
import server.RoomSocket;
import server.UserRecord;

/**
 * Watching a live room: the room is entered as the app enters it from a
 * list or a link (SessionRedirectActivity fetches the session, LiveNavigator opens
 * LiveViewerActivity), by a signed-in viewer, against the backend stand-in and its room socket.
 */
@RunWith(WithServer.class)
public class ViewerRoomTest {

    static final int ANCHOR = 100001;
    static final int SESSION = 500001;
    static final int AUDIO_ANCHOR = 100004;
    static final int AUDIO_SESSION = 500004;

    private final AppDriver d = new AppDriver();
    private UserRecord me;
    private LiveViewerActivity room;

    @Before
    public void signIn() {
        me = BackendServer.state().createUser("Viewer", UserRecord.MALE);
        Net.logIn(me);
    }

    @Test
    public void joiningShowsTheAnchorAndTheAudience() throws Exception {
        UserRecord fan = BackendServer.state().createUser("Fan", UserRecord.FEMALE);
        WebSocket fanSocket = joinFromAnotherPhone(fan, ANCHOR, SESSION);
        enter(ANCHOR, SESSION);

        assertTrue(room.viewerFragment instanceof LiveVideoViewerFragment);
        assertEquals("Demo Anchor 1", text(R.id.live_room_anchor_name));
        // the server's audience list: the fan and this viewer, and the room's count with both
        RecyclerView strip = (RecyclerView) ((ViewGroup) view(R.id.live_room_audience_list)).getChildAt(0);
        d.waitFor(() -> strip.getAdapter().getItemCount() == 2);
        assertEquals(BackendServer.state().rooms().get(SESSION).audience + " watching", text(R.id.live_room_audience_count));
        fanSocket.close(1000, null);
    }

    @Test
    public void anAudioRoomOpensTheAudioViewer() throws Exception {
        enter(AUDIO_ANCHOR, AUDIO_SESSION);

        assertTrue(room.viewerFragment instanceof LiveAudioViewerFragment);
        assertEquals("Demo Anchor 4", text(R.id.live_room_anchor_name));
    }

    @Test
    public void aChatMessageSentAppearsInTheChatList() throws Exception {
        enter(ANCHOR, SESSION);

        click(R.id.live_viewer_opt_chat);
        // the emoji typed after the text is taken out of the field
        ((TextView) view(R.id.postcomment)).setText("hello room\uD83D\uDE00");
        click(R.id.send_btn);

        d.waitFor(() -> chatLines().contains("Viewer hello room"));
    }

    @Test
    public void aQuickPhraseIsSentAsChat() throws Exception {
        enter(ANCHOR, SESSION);

        click(R.id.live_viewer_opt_chat_quick);
        d.waitFor(() -> phrases() != null && phrases().isShowing() && has(phrases().getContentView(), "Hello!"));
        tap(phrases().getContentView(), "Hello!");

        d.waitFor(() -> chatLines().contains("Viewer Hello!"));
    }

    @Test
    public void aGiftSentTakesCoinsAndShowsTheGiftMessage() throws Exception {
        enter(ANCHOR, SESSION);

        Dialog panel = openGiftPanel();
        pickGift(panel, 0, 0); // Rose, 1 coin, a combo gift
        panel.findViewById(R.id.gift_send_btn).performClick();
        d.settle(0.5);
        d.clickText("1"); // the combo panel: one piece

        d.waitFor(() -> chatLines().contains("Viewer 送了1pcRose"));
        assertEquals(999, BackendServer.state().user(me.userId).coins);
    }

    @Test
    public void aBarrageCostsACoinAndReachesTheRoom() throws Exception {
        enter(ANCHOR, SESSION);

        click(R.id.live_viewer_opt_chat);
        click(R.id.barrage_text); // barrage mode
        ((TextView) view(R.id.postcomment)).setText("flying words");
        click(R.id.send_btn);

        d.waitFor(() -> LiveRooms.of(BackendServer.state()).messages(SESSION).stream().anyMatch(m ->
                "sendbarrage".equals(m.get("type").getAsString()) && "flying words".equals(m.get("msg_body").getAsString())));
        assertEquals(1000 - LiveRooms.BARRAGE_COINS, BackendServer.state().user(me.userId).coins);
    }

    @Test
    public void aDrawnGiftCostsEachPointAndReachesTheRoom() throws Exception {
        enter(ANCHOR, SESSION);

        Dialog panel = openGiftPanel();
        pickGift(panel, 0, 3); // Star, 2 coins, can be painted
        panel.findViewById(R.id.gift_send_draw).performClick();
        d.waitFor(() -> d.find(R.id.el_live_gift_draw_dialog_giftDrawView) != null);
        View board = d.find(R.id.el_live_gift_draw_dialog_giftDrawView);
        for (int i = 0; i < 12; i++) { // a stroke of twelve points, far enough apart
            long t = android.os.SystemClock.uptimeMillis();
            board.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : android.view.MotionEvent.ACTION_MOVE, 20 + 60 * (i % 4), 100 + 80 * (i / 4), 0));
        }
        d.click(R.id.el_live_gift_draw_dialog_sendBtn);

        // the room hears the drawing (a 1006 gift is played by the animation layer, not listed in the chat)
        d.waitFor(() -> LiveRooms.of(BackendServer.state()).messages(SESSION).stream().anyMatch(m ->
                "drawgift".equals(m.get("type").getAsString()) && m.getAsJsonArray("coordinate").size() == 12));
        assertEquals(1000 - 12 * 2, BackendServer.state().user(me.userId).coins);
    }

    @Test
    public void tooFewCoinsLeadToTheRechargePrompt() throws Exception {
        enter(ANCHOR, SESSION);

        Dialog panel = openGiftPanel();
        pickGift(panel, 1, 2); // Castle, 5000 coins
        panel.findViewById(R.id.gift_send_btn).performClick();

        d.waitFor(() -> d.findText("去充值") != null);
        assertEquals(1000, BackendServer.state().user(me.userId).coins);
    }

    @Test
    public void theUserCardFollowsTheAnchor() throws Exception {
        enter(ANCHOR, SESSION);

        click(R.id.live_room_anchor_avator);
        d.waitFor(() -> d.find(R.id.live_actionsheet_profile_follow) != null);
        d.click(R.id.live_actionsheet_profile_follow);

        d.waitFor(() -> BackendServer.state().follows().isFollowing(me.userId, ANCHOR));
        assertEquals("关注成功！", d.latestToast());
    }

    @Test
    public void theUserCardReportsAndBlocksTheAnchor() throws Exception {
        enter(ANCHOR, SESSION);
        click(R.id.live_room_anchor_avator);
        d.waitFor(() -> d.find(R.id.live_actionsheet_profile_report) != null);

        d.click(R.id.live_actionsheet_profile_report);
        d.clickText("广告"); // report reason 2
        d.waitFor(() -> !LiveRooms.of(BackendServer.state()).reports().isEmpty());
        java.util.Map<String, String> report = LiveRooms.of(BackendServer.state()).reports().get(0);
        assertEquals(String.valueOf(ANCHOR), report.get("userid"));
        assertEquals(String.valueOf(SESSION), report.get("sessionid"));
        assertEquals("2", report.get("type"));

        d.click(R.id.live_actionsheet_profile_more);
        d.clickText("Block");
        d.clickText("拉黑");
        d.waitFor(() -> LiveRooms.of(BackendServer.state()).isBlacklisted(me.userId, ANCHOR));
        assertEquals("拉黑成功", d.latestToast());
    }

    /** A room admin mutes a viewer from the audience strip, and places a sticker from the ones on offer. */
    @Test
    public void aRoomAdminMutesAViewerAndPlacesASticker() throws Exception {
        LiveRooms.of(BackendServer.state()).setAdmin(ANCHOR, me.userId, true);
        UserRecord fan = BackendServer.state().createUser("Fan", UserRecord.FEMALE);
        WebSocket fanSocket = joinFromAnotherPhone(fan, ANCHOR, SESSION);
        enter(ANCHOR, SESSION);
        RecyclerView strip = (RecyclerView) ((ViewGroup) view(R.id.live_room_audience_list)).getChildAt(0);
        d.waitFor(() -> strip.getAdapter().getItemCount() == 2 && strip.getChildCount() > 0);

        strip.getChildAt(0).performClick(); // the fan, first in the room
        d.waitFor(() -> d.findText("Fan") != null && d.find(R.id.live_actionsheet_profile_more) != null);
        d.click(R.id.live_actionsheet_profile_more);
        d.clickText("Mute for 30 minutes");
        d.clickText("确定");
        d.waitFor(() -> LiveRooms.of(BackendServer.state()).isMuted(SESSION, fan.userId));
        long minutes = (LiveRooms.of(BackendServer.state()).muteEnd(SESSION, fan.userId) - System.currentTimeMillis() / 1000) / 60;
        assertTrue("muted for " + minutes + " minutes", minutes >= 29 && minutes <= 30);
        fanSocket.close(1000, null);

        // the sticker picker lists the toys on offer; the one picked sits on the picture until a tap places it
        click(R.id.live_viewer_opt_more);
        d.clickText("Stickers");
        d.waitFor(() -> d.findText("Star") != null);
        d.clickText("Star");
        StickerView editor = room.findViewById(R.id.live_room_stackview_admin);
        d.waitFor(() -> editor.getStickers().size() == 1);
        tapCenter(editor);
        d.waitFor(() -> BackendServer.state().videoToys(SESSION).size() == 1);
        assertEquals("3002", BackendServer.state().videoToys(SESSION).get(0).get("toyid"));
        // the room shows it to everyone, this admin too
        StickerView shown = room.findViewById(R.id.live_room_stackview_viewer);
        d.waitFor(() -> shown.getStickers().size() == 1);
    }

    private void tapCenter(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        d.settle(0.5);
    }

    @Test
    public void aViewerKickedOutByTheAnchorLeavesTheRoom() throws Exception {
        enter(ANCHOR, SESSION);

        WebSocket anchorSocket = joinFromAnotherPhone(BackendServer.state().user(ANCHOR), ANCHOR, SESSION);
        d.waitFor(() -> LiveRooms.of(BackendServer.state()).isConnected(SESSION, ANCHOR));
        anchorSocket.send("{\"type\":\"kickoff\",\"targetuserid\":" + me.userId + "}");

        d.waitFor(() -> room.isFinishing());
        assertEquals("You have been removed from this room by the host", d.latestToast());
        assertTrue(LiveRooms.of(BackendServer.state()).isKicked(SESSION, me.userId));
        anchorSocket.close(1000, null);
    }

    /** A viewer banned while in a room leaves it for the login screen, which shows the ban. */
    @Test
    public void aViewerBannedInTheRoomIsSentToLoginWithTheBan() throws Exception {
        enter(ANCHOR, SESSION);
        BackendServer.state().forbid(me.userId, "This account is banned", "", "");

        d.waitFor(() -> room.isFinishing());
        assertNotNull(d.await(LoginActivity.class, 5));
        d.waitFor(() -> d.findText("This account is banned") != null);
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void theAnchorEndingTheLiveShowsTheEndPageWithRecommendedRooms() throws Exception {
        enter(ANCHOR, SESSION);

        LiveRooms.of(BackendServer.state()).finish(SESSION);

        d.waitFor(() -> endPage() != null && endPage().isResumed());
        View page = endPage().getView();
        d.waitFor(() -> page.findViewById(R.id.left_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.right_layout).getVisibility());

        // a recommended room opens in its place
        page.findViewById(R.id.left_layout).performClick();
        room = d.await(LiveViewerActivity.class, 5);
        d.waitFor(() -> room.getSessionInfo().getSessionid() != SESSION && LiveRooms.of(BackendServer.state())
                .audience(room.getSessionInfo().getSessionid()).contains(me.userId));
        assertEquals(BackendServer.state().user(room.getSessionInfo().getAnchorid()).nickname, text(R.id.live_room_anchor_name));
    }

    @Test
    public void shareOpensTheShareSheet() throws Exception {
        enter(ANCHOR, SESSION);

        click(R.id.live_viewer_opt_more);
        d.clickText("Share");

        d.waitFor(() -> d.find(R.id.share_gridview) != null);
        assertTrue(BackendServer.state().wasCalled("share"));
    }

    private ViewerCompleteFragment endPage() {
        for (android.support.v4.app.Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof ViewerCompleteFragment) {
                return (ViewerCompleteFragment) f;
            }
        }
        return null;
    }

    @Test
    public void aBagGiftIsTakenFromTheBagNotFromTheCoins() throws Exception {
        enter(ANCHOR, SESSION);

        Dialog panel = openGiftPanel();
        panel.findViewById(R.id.el_gift_main_viewpage_type_bag).performClick();
        ViewPager bag = panel.findViewById(R.id.el_live_gift_dialog_bag_viewpager);
        d.waitFor(() -> bag.getChildCount() > 0 && ((RecyclerView) bag.getChildAt(0).findViewById(R.id.gift_grid)).getChildCount() > 0);
        ((RecyclerView) bag.getChildAt(0).findViewById(R.id.gift_grid)).getChildAt(0).performClick();
        d.settle(0.3);
        panel.findViewById(R.id.gift_send_btn).performClick();

        d.waitFor(() -> chatLines().contains("Viewer 送了1pcRose"));
        assertEquals(LiveRooms.STARTER_BAG_COUNT - 1, LiveRooms.of(BackendServer.state()).bagCount(me.userId, LiveRooms.STARTER_BAG_GIFT));
        assertEquals(1000, BackendServer.state().user(me.userId).coins);
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Opens the room as a link or list does, and waits until the viewer joined it. */
    private void enter(int anchorId, int sessionId) throws Exception {
        room = enter(d, me, anchorId, sessionId);
        d.waitFor(() -> !chatLines().isEmpty());
    }

    /** Opens the room as a link or a list does (SessionRedirectActivity), and waits until the viewer joined it. */
    static LiveViewerActivity enter(AppDriver d, UserRecord me, int anchorId, int sessionId) throws Exception {
        d.app().startActivity(new Intent(d.app(), SessionRedirectActivity.class)
                .putExtra("uid", String.valueOf(anchorId)).putExtra("sid", String.valueOf(sessionId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        LiveViewerActivity room = d.await(LiveViewerActivity.class, 10);
        assertNotNull("the room did not open", room);
        d.waitFor(() -> room.viewerFragment != null && room.viewerFragment.isAdded()
                && LiveRooms.of(BackendServer.state()).audience(sessionId).contains(me.userId));
        return room;
    }

    /** Another viewer in the room, on a socket of its own. */
    static WebSocket joinFromAnotherPhone(UserRecord user, int anchorId, int sessionId) {
        String token = BackendServer.state().login(user);
        String param = RoomSocket.encodeParam("uid=" + user.userId + "&owner=" + anchorId + "&token=" + token
                + "&version=1&session=" + sessionId + "&source=1");
        Request open = new Request.Builder().url(RoomSocket.wsUrl(BackendServer.baseUrl()) + "?param=" + param).build();
        return new OkHttpClient().newWebSocket(open, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                socket.send("{\"type\":\"joinroom\"}");
            }
        });
    }

    private Dialog openGiftPanel() throws Exception {
        click(R.id.live_viewer_opt_praiseview);
        d.waitFor(() -> !d.dialogs().isEmpty() && d.findText("Rose") != null);
        return d.dialogs().get(d.dialogs().size() - 1);
    }

    /** Taps a gift of the panel: the tab, then the gift's place in the tab's grid. */
    private void pickGift(Dialog panel, int tab, int index) {
        ViewPager tabs = panel.findViewById(R.id.video_room_gift_type_pager);
        tabs.setCurrentItem(tab, false);
        d.settle(0.3);
        View page = tabs.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getLeft() - tabs.getScrollX() == 0) {
                page = tabs.getChildAt(i);
            }
        }
        RecyclerView grid = page.findViewById(R.id.gift_grid);
        grid.getChildAt(index).performClick();
        d.settle(0.3);
    }

    private PopupWindow phrases() {
        return shadowOf(d.app()).getLatestPopupWindow();
    }

    private static boolean has(View in, String text) {
        List<String> texts = new java.util.ArrayList<>();
        AppDriver.collect(in, texts);
        return texts.contains(text);
    }

    /** Taps the clickable view showing the text inside the given view; false when there is none. */
    private boolean tap(View in, String text) {
        if (in instanceof TextView && text.equals(String.valueOf(((TextView) in).getText()).trim())) {
            View target = in;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            return true;
        }
        if (in instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) in).getChildCount(); i++) {
                if (tap(((ViewGroup) in).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View view(int id) {
        return room.viewerFragment.getView().findViewById(id);
    }

    private String text(int id) {
        return String.valueOf(((TextView) view(id)).getText()).trim();
    }

    private void click(int id) {
        view(id).performClick();
        d.settle(0.5);
    }

    private List<String> chatLines() {
        List<String> lines = new java.util.ArrayList<>();
        AppDriver.collect(view(R.id.live_loadmorelistview_chat), lines);
        return lines;
    }
}

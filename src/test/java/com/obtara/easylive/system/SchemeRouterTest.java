package com.obtara.easylive.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obtara.easylive.WithServer;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.global.SchemeFilterActivity;
import com.obtara.easylive.utils.SchemeRouter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.BackendServer;
import server.SystemActions;
import server.UserRecord;

/**
 * Each deep link the scheme router knows opens its screen (directly or through the
 * router's route table), with the link's values handed on; a link asking for a callback reports
 * itself to the server; SchemeFilterActivity routes a link by its path.
 */
@RunWith(WithServer.class)
public class SchemeRouterTest {

    private static final String P = "com.obtara.easylive.";

    @Test
    public void everyDeepLinkOpensItsScreen() throws Exception {
        UserRecord ann = BackendServer.state().createUser("Ann", UserRecord.FEMALE);
        Net.logIn(ann);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String page = URLEncoder.encode("http://127.0.0.1/h5/a.html", "UTF-8");
        String[][] links = {
                {"live&uid=7&sid=9", P + "live.session.SessionRedirectActivity"},
                {"payment", P + "golden.PersonalGoldActivity"},
                {"home&index=2", P + "pages.main.activitys.MainActivity"},
                {"follower&userid=7&gender=1", P + "pages.personal.activity.PersonalPageFansActivity"},
                {"followee&userid=7&gender=1", P + "pages.personal.activity.PersonalPageFansActivity"},
                {"webview&url=" + page, P + "global.BrowserActivity"},
                {"livepublish&livetype=1", P + "live.publisher.activity.LivePublishActivity"},
                {"authidentity", P + "live.auth.ZhimaAuthActivity"},
                {"recommendusers", P + "main.MoreFollowPersonActivity"},
                {"livetag&customized=3", P + "main.TopicHotLiveActivity"},
                {"activityrank&customized=3", P + "main.ActivityRankActivity"},
                {"getaudiohotrank", P + "pages.main.activitys.AudioLivingGridViewActivity"},
                {"audiolive", P + "pages.main.activitys.MainActivity"},
                {"hotrank", P + "pages.main.activitys.MainActivity"},
                {"newbie", P + "pages.main.activitys.MainActivity"},
                {"discovery", P + "pages.main.activitys.MainActivity"},
                {"follows", P + "pages.main.activitys.MainActivity"},
                {"profile", P + "pages.main.activitys.MainActivity"},
                {"jumpspecificpage&index=1&subindex=0", P + "pages.main.activitys.MainActivity"},
                {"marsweex&url=" + page, P + "weex.activity.WXELSchemeActivity"},
                {"elmyheadphoto&userinfo=" + URLEncoder.encode("{\"userid\":7}", "UTF-8"),
                        P + "pages.personal.activity.PersonalHeadphotoActivity"},
                {"eleditpersonal", P + "pages.personal.activity.PersonalEditActivity"},
                {"elmyangel&userid=7", P + "pages.personal.activity.PersonalPageAngelsActivity"},
                {"elmycontributorrank&rankuserid=7", P + "main.RankActivity"},
                {"elmyrelation&userid=7", P + "pages.personal.activity.PersonalPageRelationshipActivity"},
                {"elsetting", P + "pages.personal.activity.PersonalSetActivity"},
                {"elmylevel", P + "pages.personal.activity.PersonalLevelActivity"},
                {"elmyproduct&index=0&userid=7", P + "pages.personal.activity.PersonalProductionActivity"},
                {"elmyproductdetail&type=1&index=0&userid=7&list=" + URLEncoder.encode("[{}]", "UTF-8"),
                        P + "pages.personal.activity.GalleryViewActivity"},
                {"elmyproductdetail&type=0&index=0&userid=7&list=" + URLEncoder.encode("[{}]", "UTF-8"),
                        P + "live.screenrecord.activity.ScreenRecordPlayerActivity"},
                {"elrankjump&ranktype=1&rankname=x", P + "main.RankActivity"},
                {"fansgroup&ranktype=1&rankname=x", P + "main.FansClubRankActivity"},
                {"shortvideodetail&videoid=5", P + "pages.main.activitys.ShortVideoActivity"},
                {"share&type=shortvideo&videoid=5&uid=7", P + "pages.main.activitys.ShortVideoShareForWXActivity"},
                {"shortvideopublish", P + "pages.main.activitys.ShortVideoPublishActivity"},
        };
        List<String> wrong = new ArrayList<>();
        for (String[] link : links) {
            SchemeRouter.handleUri(from, "liveapp://?ac=" + link[0]);
            Intent started = shadowOf(from.getApplication()).getNextStartedActivity();
            String got = started == null || started.getComponent() == null ? null : started.getComponent().getClassName();
            if (!link[1].equals(got)) {
                wrong.add(link[0] + " -> " + got);
            }
            while (shadowOf(from.getApplication()).getNextStartedActivity() != null) {
                // only the first screen counts
            }
        }
        assertEquals(new ArrayList<String>(), wrong);
    }

    @Test
    public void linksHandTheirValuesOnAndReportWhenAsked() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeRouter.handleUri(from, "liveapp://?ac=live&uid=7&sid=9&isneedcallback=1");
        Intent room = shadowOf(from.getApplication()).getNextStartedActivity();
        assertEquals("7", room.getStringExtra("uid"));
        assertEquals("9", room.getStringExtra("sid"));
        Net.until(() -> !SystemActions.of(BackendServer.state()).reports("cbschemajumpcallback").isEmpty());
        assertEquals("liveapp://?ac=live&uid=7&sid=9&isneedcallback=1",
                SystemActions.of(BackendServer.state()).reports("cbschemajumpcallback").get(0).get("cburl"));

        SchemeRouter.handleUri(from, "liveapp://?ac=follows");
        Intent main = shadowOf(from.getApplication()).getNextStartedActivity();
        assertEquals(0, main.getIntExtra("main_index", -1));
        SchemeRouter.handleUri(from, "liveapp://?ac=profile");
        assertEquals(3, shadowOf(from.getApplication()).getNextStartedActivity().getIntExtra("main_index", -1));
    }

    @Test
    public void theFilterScreenRoutesALinkByItsPath() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("liveapp://router/easylive/personal/level?from=h5"));
        Activity filter = Robolectric.buildActivity(SchemeFilterActivity.class, link).setup().get();
        Intent started = shadowOf(filter.getApplication()).getNextStartedActivity();
        assertEquals(P + "pages.personal.activity.PersonalLevelActivity", started.getComponent().getClassName());
        assertTrue(filter.isFinishing());
    }
}

package com.obtara.easylive.mainpage;

import static org.junit.Assert.assertTrue;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.api.Net;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.pages.main.activitys.NewFunctionGuideActivity;

import java.util.List;

import server.BackendServer;
import server.UserRecord;

/** What the main-page tests share: the app opened on its main screen by a signed-in user. */
final class MainScreen {

    private MainScreen() {
    }

    /** A user signed in on the server whose session the app holds, as after a login. */
    static UserRecord signedIn(String nickname) {
        UserRecord user = BackendServer.state().createUser(nickname, UserRecord.FEMALE);
        Net.logIn(user);
        return user;
    }

    /** Starts the app from the launcher and waits on the main screen (past the first-open guide). */
    static AppDriver open() {
        AppDriver d = new AppDriver();
        d.launch();
        if (d.await(NewFunctionGuideActivity.class, 5) != null) {
            d.current().finish();
        }
        assertTrue("main screen: " + d.current(), d.await(MainActivity.class, 5) != null);
        d.settle(1);
        return d;
    }

    /** Waits (up to 5 s) until the screen shows the text. */
    static List<String> awaitText(AppDriver d, String text) {
        for (int i = 0; i < 50 && d.findText(text) == null; i++) {
            d.settle(0.1);
        }
        return d.texts();
    }
}

package com.obtara.easylive;

import android.app.Activity;

import com.tortavio.live.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * The start command (README "Start"): `mvn -B -q test -Dtest=StartApp`. The host part only:
 * Robolectric creates LiveApplication from the manifest with the backend stand-in running
 * (WithServer), the launcher activity is started, and every screen the app opens is followed and
 * printed with the texts it shows. Where a screen waits for the user, the user's taps and typing
 * are played: through the guide to login, a phone login with the code the stand-in "sent by SMS",
 * a second start with the stored session, then the main screen's four tabs. Not part of the test
 * run (surefire excludes it); -Dtest=StartApp runs it.
 */
@RunWith(WithServer.class)
public class StartApp {

    static final String PHONE = "13800000000";

    private final AppDriver d = new AppDriver();
    private String lastToast;

    @Test
    public void start() {
        say("application " + RuntimeEnvironment.getApplication().getClass().getName()
                + " created from the manifest; backend stand-in at " + BackendServer.baseUrl());
        BackendServer.state().createPhoneUser(PHONE, "Demo", 1);
        say("the stand-in has an account for phone " + PHONE);

        say("launcher intent");
        d.launch();
        report();

        if (d.find(R.id.el_activity_guide_colse_btn) != null) {
            user("taps the guide's close button");
            d.click(R.id.el_activity_guide_colse_btn);
            d.settle(1);
            report();
        }
        if (d.find(R.id.live_secret_ok) != null) {
            user("accepts the privacy notice");
            d.click(R.id.live_secret_ok);
            report();
        }
        if (d.find(R.id.register_login_phone_btn) != null) {
            user("taps the phone login button");
            d.click(R.id.register_login_phone_btn);
            d.settle(1);
            report();
        }
        if (d.find(R.id.el_phone) != null) {
            user("types " + PHONE + " and taps send");
            d.type(R.id.el_phone, PHONE);
            d.click(R.id.el_send);
            d.settle(1);
            report();
            String code = BackendServer.phoneCode(PHONE);
            user("types the code the stand-in sent (" + code + ") and taps login");
            d.type(R.id.el_code, code);
            d.click(R.id.login_btn);
            d.settle(3);
            report();
        }
        if (d.find(R.id.el_activity_new_function_guide_page_colse_btn) != null) {
            user("closes the new-function guide");
            d.click(R.id.el_activity_new_function_guide_page_colse_btn);
            d.settle(2);
            report();
        }
        say("the app is closed and started again from the launcher");
        for (Activity a = d.current(); a != null; a = d.current()) {
            a.finish();
            d.settle(0.1);
        }
        d.newScreens();
        d.launch();
        d.settle(2);
        report();
        for (String tab : new String[] {"Video", "Messages", "Me", "Hot"}) {
            if (d.findText(tab) != null) {
                user("taps the tab \"" + tab + "\"");
                d.clickText(tab);
                d.settle(2);
                show(d.current(), "  now shows: ");
                report();
            }
        }

        say("the backend stand-in answered " + BackendServer.state().calls().size() + " calls: "
                + String.join(", ", new java.util.LinkedHashSet<>(BackendServer.state().calls())));
    }

    /** Prints the screens reached since the last report, with their texts, and a new toast. */
    private void report() {
        for (Activity a : d.newScreens()) {
            System.out.println("screen: " + a.getClass().getName());
            if (a == d.current()) {
                show(a, "  shows: ");
            } else {
                List<String> texts = d.textsOnArrival(a);
                System.out.println("  showed: " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
            }
        }
        String toast = d.latestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
        }
        lastToast = toast;
    }

    private void show(Activity a, String label) {
        if (a == null) {
            return;
        }
        List<String> texts = d.texts();
        System.out.println(label + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
    }

    private static void say(String s) {
        System.out.println("== " + s);
    }

    private static void user(String s) {
        System.out.println("-- user " + s);
    }
}

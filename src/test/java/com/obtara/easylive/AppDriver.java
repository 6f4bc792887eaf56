package com.obtara.easylive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device and the user for the app under Robolectric: launches the launcher activity,
 * lets time pass on the main looper while the app's requests reach the backend stand-in, starts
 * every activity the app starts (and hands results back to the activity that asked for them),
 * answers permission requests as granted, and reads, types into and clicks what is on screen.
 */
public final class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Intent> startedBy = new IdentityHashMap<>();
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private final List<Activity> reached = new ArrayList<>();
    private final Map<Activity, List<String>> arrival = new IdentityHashMap<>();
    private int seenReached;

    public Application app() {
        return app;
    }

    /** Starts the app as the launcher does and lets it run for a while. */
    public Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        settle(3);
        return current();
    }

    /** The activity on top, or null when every activity has finished. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Activities reached since the last call, in order. */
    public List<Activity> newScreens() {
        List<Activity> l = new ArrayList<>(reached.subList(seenReached, reached.size()));
        seenReached = reached.size();
        return l;
    }

    /**
     * Lets the given number of seconds pass on the main looper's clock, waiting meanwhile for the
     * app's background threads (requests to the stand-in), and follows the activities started.
     */
    public void settle(double seconds) {
        int steps = (int) Math.ceil(seconds * 10);
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }
    }

    /** Waits (up to the given seconds) until the top activity is of the given class. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T await(Class<T> type, double seconds) {
        for (int i = 0; i < seconds * 10 && !type.isInstance(current()); i++) {
            settle(0.1);
        }
        return type.isInstance(current()) ? (T) current() : null;
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Activity top = current();
            if (top != null) {
                answerPermissions(top);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                changed = true; // the system's permission dialog: answered by answerPermissions
                continue;
            }
            if (next != null) {
                if (!reuse(next)) {
                    if (top != null && !top.isFinishing()) {
                        stack.get(stack.size() - 1).pause().stop();
                    }
                    startedBy.put(start(next), next);
                }
                changed = true;
                continue;
            }
            // finished activities leave the stack; a result goes back to the one below
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                Activity a = c.get();
                if (a.isFinishing() || a.isDestroyed()) {
                    stack.remove(i);
                    if (!a.isDestroyed()) {
                        if (i == stack.size()) {
                            c.pause().stop();
                        }
                        c.destroy();
                    }
                    Intent request = startedBy.remove(a);
                    if (i > 0 && i == stack.size()) {
                        ActivityController<? extends Activity> below = stack.get(i - 1);
                        ShadowActivity sa = shadowOf(a);
                        if (request != null) {
                            try {
                                shadowOf(below.get()).receiveResult(request, sa.getResultCode(), sa.getResultIntent());
                            } catch (RuntimeException notForResult) {
                                // started without a request code
                            }
                        }
                        if (!below.get().isFinishing()) {
                            below.restart().resume();
                        }
                    }
                    changed = true;
                }
            }
        }
    }

    /**
     * The task rules for an intent: CLEAR_TASK finishes every activity first; singleTask,
     * CLEAR_TOP and singleTop bring an existing instance forward with onNewIntent instead of
     * creating another. Returns true when an existing instance took the intent.
     */
    private boolean reuse(Intent intent) {
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                c.get().finish();
            }
            return false;
        }
        ComponentName cn = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        if (cn == null) {
            return false;
        }
        int mode;
        try {
            mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (a.isFinishing() || !a.getClass().getName().equals(cn.getClassName())) {
                continue;
            }
            boolean onTop = i == stack.size() - 1 || allFinishing(i + 1);
            if (!(clearTop || (singleTop && onTop))) {
                return false;
            }
            for (int k = stack.size() - 1; k > i; k--) {
                stack.get(k).get().finish();
            }
            follow(); // the ones above leave; a stopped one below comes back
            c.pause().newIntent(new Intent(intent).setComponent(cn)).resume();
            reached.add(a);
            return true;
        }
        return false;
    }

    private boolean allFinishing(int from) {
        for (int k = from; k < stack.size(); k++) {
            if (!stack.get(k).get().isFinishing()) {
                return false;
            }
        }
        return true;
    }

    private Activity start(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            cn = intent.resolveActivity(app.getPackageManager());
        }
        if (cn == null) {
            throw new IllegalStateException("no activity for " + intent);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent i = new Intent(intent).setComponent(cn);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, i);
        stack.add(c);
        c.setup();
        reached.add(c.get());
        arrival.put(c.get(), texts());
        return c.get();
    }

    /** The permission dialogs of the system: the user allows. */
    private void answerPermissions(Activity a) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null || answered.containsKey(req)) {
            return;
        }
        answered.put(req, true);
        shadowOf(app).grantPermissions(req.requestedPermissions);
        int[] grants = new int[req.requestedPermissions.length];
        for (int k = 0; k < grants.length; k++) {
            grants[k] = PackageManager.PERMISSION_GRANTED;
        }
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, grants);
    }

    // ---- the screen -------------------------------------------------------------------------

    /** The dialogs shown on top of the current activity. */
    public List<Dialog> dialogs() {
        List<Dialog> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                l.add(d);
            }
        }
        return l;
    }

    /** The texts shown: labels and buttons, fields as [hint] or their content, then dialogs. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Activity a = current();
        if (a != null) {
            collect(a.getWindow().getDecorView(), out);
        }
        for (Dialog d : dialogs()) {
            out.add("dialog:");
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** The texts an activity showed when it was reached. */
    public List<String> textsOnArrival(Activity a) {
        List<String> l = arrival.get(a);
        return l == null ? new ArrayList<String>() : l;
    }

    public static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && onScreen(v)) {
            TextView t = (TextView) v;
            String s = t.getText() == null ? "" : t.getText().toString().trim();
            if (s.isEmpty() && v instanceof EditText && t.getHint() != null) {
                s = "[" + t.getHint() + "]";
            }
            if (!s.isEmpty()) {
                out.add(s.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * Horizontally within the window: pages of a pager beside the current one are not. (Heights
     * are not checked: a screen may scroll.)
     */
    private static boolean onScreen(View v) {
        int width = v.getRootView().getWidth();
        if (width == 0) {
            return true;
        }
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0] < width && at[0] + Math.max(v.getWidth(), 1) > 0;
    }

    /** The view showing exactly this text (on screen), or null. */
    public View findText(String text) {
        List<View> found = new ArrayList<>();
        Activity a = current();
        List<Dialog> ds = dialogs();
        for (int i = ds.size() - 1; i >= 0 && found.isEmpty(); i--) {
            findText(ds.get(i).getWindow().getDecorView(), text, found);
        }
        if (found.isEmpty() && a != null) {
            findText(a.getWindow().getDecorView(), text, found);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static void findText(View v, String text, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && onScreen(v) && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                findText(g.getChildAt(i), text, out);
            }
        }
    }

    /** Taps the view showing this text (the view itself or the clickable one it sits in). */
    public void clickText(String text) {
        View v = findText(text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + current());
        }
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : v).performClick();
        settle(0.5);
    }

    public String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A view of the current activity or of a dialog on top of it. */
    public View find(int id) {
        List<Dialog> ds = dialogs();
        for (int i = ds.size() - 1; i >= 0; i--) {
            View v = ds.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        Activity a = current();
        return a == null ? null : a.findViewById(id);
    }

    public void click(int id) {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + current());
        }
        v.performClick();
        settle(0.5);
    }

    public void type(int id, String text) {
        View v = find(id);
        if (!(v instanceof TextView)) {
            throw new AssertionError("no field " + app.getResources().getResourceEntryName(id) + " on " + current());
        }
        v.requestFocus();
        ((TextView) v).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

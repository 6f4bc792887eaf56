package com.obtara.easylive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device and the user for the app under Robolectric: launches the launcher activity,
 * lets time pass on the main looper while the app's requests reach the backend stand-in, starts
 * every activity the app starts (and hands results back to the activity that asked for them),
 * answers permission requests as granted (or as denied, for those named in deny), and reads, types
 * into and clicks what is on screen.
 */
public final class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Intent> startedBy = new IdentityHashMap<>();
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private final List<Activity> reached = new ArrayList<>();
    private final Map<Activity, List<String>> arrival = new IdentityHashMap<>();
    private int seenReached;

    public AppDriver() {
        // The display refreshes with the clock (a frame every 16 ms of the clock, as settle lets
        // it pass) instead of moving the clock on at each frame an animation asks for: an endless
        // animation (the login screen's background) would otherwise keep every idle busy.
        ShadowChoreographer.setPaused(true);
    }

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

    /** Starts an activity as a link or another app would (an intent the app handles), and lets it run. */
    public Activity open(Intent intent) {
        start(intent);
        settle(1);
        return current();
    }

    private final Map<String, Intent> outside = new java.util.HashMap<>();

    /**
     * Plays another app on the device (the gallery, the camera ...): an intent with this action
     * that no activity of the app takes is answered RESULT_OK with this data.
     */
    public void answerOutside(String action, Intent result) {
        outside.put(action, result);
    }

    /** The activity on top, or null when every activity has finished. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * The device turns: the top activity saves its state, is destroyed and created again from it
     * (as for a configuration change it does not handle itself), and the app runs for a while.
     */
    public Activity recreate() {
        ActivityController<? extends Activity> old = stack.get(stack.size() - 1);
        Activity a = old.get();
        Bundle state = new Bundle();
        old.pause().stop().saveInstanceState(state).destroy();
        // built as start() builds (ActivityController.recreate asks for a window focus that the
        // paused display has not drawn yet)
        ActivityController<? extends Activity> c = Robolectric.buildActivity(a.getClass(), a.getIntent());
        stack.set(stack.size() - 1, c);
        startedBy.put(c.get(), startedBy.remove(a));
        c.setup(state);
        reached.add(c.get());
        settle(1);
        return current();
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
            sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }
        quiet();
    }

    /** Settles in steps of 0.1 s (up to 15 s of the clock) until done holds; fails with the screen's texts. */
    public void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            settle(0.1);
        }
        org.junit.Assert.assertTrue("timed out; screen: " + texts(), done.call());
    }

    /**
     * Waits (real time, up to 10 s) until the backend stand-in has had no new request for half a
     * second, running what the app's threads post to the main looper meanwhile, so that answers
     * to the requests made so far have arrived.
     */
    private void quiet() {
        long end = System.currentTimeMillis() + 10000;
        int calls = callCount();
        long lastChange = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < 500) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            int now = callCount();
            if (now != calls) {
                calls = now;
                lastChange = System.currentTimeMillis();
            }
        }
    }

    private static int callCount() {
        return server.BackendServer.isRunning() ? server.BackendServer.state().calls().size() : 0;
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
            if (next != null && top != null && outside.containsKey(next.getAction())
                    && next.getComponent() == null && next.resolveActivity(app.getPackageManager()) == null) {
                // another app (e.g. the gallery) answers
                shadowOf(top).receiveResult(next, Activity.RESULT_OK, outside.get(next.getAction()));
                changed = true;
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

    private final java.util.Set<String> denied = new java.util.HashSet<>();

    /** From now on the user answers "deny" when the system asks for these permissions. */
    public void deny(String... permissions) {
        denied.addAll(java.util.Arrays.asList(permissions));
    }

    /** The permission dialogs of the system: the user allows, except what deny named. */
    private void answerPermissions(Activity a) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null || answered.containsKey(req)) {
            return;
        }
        answered.put(req, true);
        int[] grants = new int[req.requestedPermissions.length];
        for (int k = 0; k < grants.length; k++) {
            String p = req.requestedPermissions[k];
            if (denied.contains(p)) {
                grants[k] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(app).grantPermissions(p);
                grants[k] = PackageManager.PERMISSION_GRANTED;
            }
        }
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, grants);
    }

    // ---- the screen -------------------------------------------------------------------------

    /** The dialogs shown on top of the current activity. */
    public List<Dialog> dialogs() {
        List<Dialog> l = new ArrayList<>();
        Activity top = current();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && top != null && ownerOf(d) == top) {
                l.add(d);
            }
        }
        return l;
    }

    private static Activity ownerOf(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : d.getOwnerActivity();
    }

    /** The texts shown: labels and buttons, fields as [hint] or their content, then dialogs. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Activity a = current();
        if (a != null) {
            collect(a.getWindow().getDecorView(), out);
        }
        for (Dialog d : dialogs()) {
            List<String> texts = new ArrayList<>();
            collect(d.getWindow().getDecorView(), texts);
            out.add("[" + d.getClass().getSimpleName() + (texts.isEmpty() ? "" : ": " + String.join(" / ", texts)) + "]");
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
        if (v instanceof TextView) {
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
                if (isCurrentPage(g, g.getChildAt(i))) {
                    collect(g.getChildAt(i), out);
                }
            }
        }
    }

    /**
     * Of a pager's pages only the current one is on screen. (The pager's own scrolling animation
     * does not run here, and pages are laid out relative to the first page it made, so neither
     * the scroll nor the page's place tells it.)
     */
    private static boolean isCurrentPage(ViewGroup parent, View child) {
        if (!(parent instanceof ViewPager) || parent.getWidth() == 0) {
            return true;
        }
        ViewPager pager = (ViewPager) parent;
        if (((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
            return true;
        }
        try {
            // the page's adapter position, which the pager keeps in the page's layout params
            java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(child.getLayoutParams()) == pager.getCurrentItem();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (isCurrentPage(g, g.getChildAt(i))) {
                    findText(g.getChildAt(i), text, out);
                }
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

    /** The class names of the receivers registered with the app's LocalBroadcastManager. */
    public List<String> localReceivers() throws Exception {
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Object receiver : ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app()))).keySet()) {
            names.add(receiver.getClass().getName());
        }
        return names;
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
        return a == null ? null : findOnScreen(a.getWindow().getDecorView(), id);
    }

    /** The view with this id, looking only at the current page of pagers (the first found elsewhere). */
    private static View findOnScreen(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = isCurrentPage(g, g.getChildAt(i)) ? findOnScreen(g.getChildAt(i), id) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void click(int id) {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + current());
        }
        v.performClick();
        settle(0.5);
    }

    /**
     * Taps the view with this id as a finger does: the view must have a size and lie inside its
     * window, and the touch goes to the window at the view's centre, so a view covering it takes it.
     */
    public void touch(int id) {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + current());
        }
        touch(v, app.getResources().getResourceEntryName(id));
    }

    /** Taps the view showing this text as a finger does (see touch). */
    public void touchText(String text) {
        View v = findText(text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + current());
        }
        touch(v, "\"" + text + "\"");
    }

    private void touch(View v, String name) {
        View window = v.getRootView();
        // the display has drawn the window meanwhile: a scroll that has run its time ends at a frame
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(),
                window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        org.junit.Assert.assertTrue(name + " is " + v.getWidth() + "x" + v.getHeight() + " px",
                v.getWidth() > 0 && v.getHeight() > 0);
        org.junit.Assert.assertTrue(name + " at " + at[0] + "," + at[1] + " lies off the " + window.getWidth() + "x"
                + window.getHeight() + " window", at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle(0.5);
    }

    /** Pulls the list down (a swipe-to-refresh layout shown on screen) past its refresh distance. */
    public void pullToRefresh(int id) {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + current());
        }
        float x = v.getWidth() / 2f;
        float step = v.getResources().getDisplayMetrics().density * 40;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, 10 + step * i, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x, 10 + step * 10, 0));
        // The spinner's animation ends in the refresh. The view hears of its end from the
        // window's drawing, which does not run here: the driver tells it as the last frame would.
        List<View> animated = new ArrayList<>();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i).getAnimation() != null) {
                animated.add(((ViewGroup) v).getChildAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (View child : animated) {
            try {
                java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        settle(1);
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

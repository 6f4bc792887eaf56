/*
 * Tracks the activity lifecycle for the whole app through static state that is shared across the
 * process. register installs one set of Application lifecycle callbacks. Created activities are
 * pushed onto activityStack and destroyed ones are removed from it. Resumes update
 * resumedActivity. Start and stop events advance two counters whose difference decides foreground
 * versus background, and listeners hear only the transitions between the two. Until register has
 * been called, the stack stays empty and isForeground reports false.
 */
package com.obtara.easylive.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 记录Activity的创建和销毁，以及前后台切换
 */
public class ActivityTracker {
    public static final String TAG = "a";
    /**
     * Holds the last activity passed to onActivityResumed; no callback here resets it on pause or
     * destroy.
     */
    private static Activity resumedActivity;
    private static List<ForegroundListener> foregroundListeners = new ArrayList<>();
    /**
     * Activities in creation order, oldest first; entries are matched by identity when removed.
     */
    private static LinkedList<Activity> activityStack = new LinkedList<>();
    /**
     * Running totals since register; the app counts as foreground while startedCount exceeds
     * stoppedCount. Example: A starts (1,0), then B starts (2,0), then A stops (2,1), then B stops
     * (2,2) and the app turns background.
     */
    private static int startedCount, stoppedCount;

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    /**
     * Package-private entry point used by onActivityStopped to advance the stop count.
     */
    static void handleStopped() {
        recordStop();
    }

    /**
     * @param fl 注册前台后后台之间切换的监听者
     */
    public static void addListener(ForegroundListener fl) {

        if (foregroundListeners == null || fl == null) {
            return;
        }

        // Duplicates are rejected by equals, so a listener hears each transition once.
        if (!foregroundListeners.contains(fl)) {
            foregroundListeners.add(fl);
        }
    }

    public static void removeListener(ForegroundListener fl) {
        if (EmptyUtils.isEmpty(foregroundListeners) || fl == null) {
            return;
        }

        // Removes only the first entry equal to fl; a listener that is not registered is ignored.
        int index = foregroundListeners.indexOf(fl);
        if (index == -1) {
            return;
        }

        foregroundListeners.remove(index);
    }

    /**
     * Call this once with the Application; each call adds another callback set, and the counters
     * would then advance once per registration.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                pushActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                recordStart();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                handleStopped();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                popActivity(activity);
            }
        });
    }

    public static Activity getResumedActivity() {
        return resumedActivity;
    }

    private static void recordStart() {
        startedCount++;
        // Fires only when the count goes from none visible to one visible. When switching from A
        // to B, B starts before A stops, giving (2,0), so no foreground event is sent.
        if (startedCount == stoppedCount + 1) {
            notifyForeground();
        }
    }

    private static void recordStop() {
        stoppedCount++;
        // Fires when the counts meet, for example (2,2) after the last visible activity stops.
        if (startedCount <= stoppedCount) {
            notifyBackground();
        }
    }

    /**
     * Empties the stack immediately rather than waiting for onActivityDestroyed; later popActivity
     * calls then find no match and return.
     */
    public static void finishAll() {
        if (activityStack == null) {
            return;
        }
        for (Activity activity : activityStack) {
            if (activity != null) {
                activity.finish();
            }
        }

        activityStack.clear();
    }

    /**
     * Worked example: for stack [Main, A, B, C] and name "A", holdIndex becomes 1 and j runs from
     * 2 down to 1, finishing B and then A, while C is left alone. If there is no match, holdIndex
     * stays size-1 and the loop does not run. A match at index 0, or an empty stack, also finishes
     * nothing.
     */
    public static void finishActivitiesAbove(String activityName) {
        if (activityStack == null || activityName == null) {
            return;
        }

        //默认保留剩余的activity
        int holdIndex = activityStack.size() - 1;
        //从最后一个activity向前搜索，找出需要保留的activityname
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            // Compares simple names only, so classes with the same simple name in different
            // packages all match.
            if (activityName.equals(activityStack.get(i).getClass().getSimpleName())) {
                holdIndex = i;
                break;
            }
        }
        //结束从倒数第二个到holdIndex(含)之间的activity
        if (holdIndex > 0) {
            for (int j = activityStack.size() - 2; j >= holdIndex; j--) {
                activityStack.get(j).finish();
            }
        }

    }

    private static void pushActivity(Activity activity) {
        if (activityStack == null || activity == null) {
            return;
        }

        activityStack.add(activity);
    }

    private static void popActivity(Activity activity) {
        if (activityStack == null || activity == null) {
            return;
        }

        // Scans from the newest entry and removes only the first identical instance it finds.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activity == activityStack.get(i)) {
                activityStack.remove(i);
                break;
            }
        }
    }

    /**
     * "Top" here means most recently resumed, not the last entry in activityStack.
     */
    public static boolean isTopActivity(Activity activity) {
        Activity topActivity = getResumedActivity();
        return topActivity != null && topActivity == activity;
    }

    public static void clearListeners() {
        if (EmptyUtils.isEmpty(foregroundListeners)) {
            return;
        }

        foregroundListeners.clear();
    }

    public static boolean isForeground() {
        return startedCount > stoppedCount;
    }

    /**
     * Public, so callers can fire this without any change to the counters. Listeners must not add
     * or remove listeners inside the callback, because the list is walked with its fail-fast
     * iterator.
     */
    public static void notifyForeground() {
        if (EmptyUtils.isEmpty(foregroundListeners)) {
            return;
        }

        for (ForegroundListener fl : foregroundListeners) {
            if (fl != null) {
                fl.onForeground();
            }
        }
    }

    public static void notifyBackground() {
        if (EmptyUtils.isEmpty(foregroundListeners)) {
            return;
        }

        for (ForegroundListener fl : foregroundListeners) {
            if (fl != null) {
                fl.onBackground();
            }
        }
    }

    /**
     * Uses isInstance, so instances of subclasses also count.
     */
    public static boolean hasActivityInstance(@NonNull Class activityClass) {
        if (activityStack == null) {
            return false;
        }

        for (Activity activity : activityStack) {
            if (activityClass.isInstance(activity))
                return true;
        }

        return false;
    }
}

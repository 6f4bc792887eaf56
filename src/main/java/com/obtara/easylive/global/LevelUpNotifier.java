/*
 * Plays level-up messages in arrival order, keeping each on screen for a time that grows with the
 * level. notifyLevelUp appends to a queue and, if no playback is running, submits AnimationTask to
 * a thread pool. The task takes one message, posts a show call, sleeps, posts a hide call, and
 * sleeps again. It then resubmits itself while the queue has entries. The running flag and the
 * queue are guarded by the notifier's monitor, so one message plays at a time.
 */
package com.obtara.easylive.global;

import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.tortavio.live.R;
import com.obtara.easylive.live.controller.WebSocketMessageController.LevelRelatedMessage;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.SerializableUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues level-up messages and shows them one at a time. Each is handed to the listener through
 * SerializableUtils.post for showing and later hiding.
 */
public class LevelUpNotifier {
    /**
     * The task sleeps for several seconds per message, so it runs on this pool and not on the
     * caller's thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Not synchronized itself; each access happens under the notifier's monitor.
     */
    private LinkedList<LevelRelatedMessage> queue = new LinkedList<>();
    /**
     * One task object is reused for every message; clear sets it to null, which stops any further
     * playback.
     */
    private AnimationTask animationTask = new AnimationTask();

    /**
     * Set before the task is submitted and cleared only when the queue is found empty, so a second
     * task never starts while one plays.
     */
    private boolean running = false;
    private Callback listener;

    private Context context;
    private int whiteColor;
    private int highlightColor;

    private ForegroundColorSpan whiteSpan;
    private ForegroundColorSpan highlightSpan;

    /**
     * Base display time in milliseconds.
     */
    private long delay = 4000;
    /**
     * Written by computeDelay as a side effect and read inside the show Runnable, so computeDelay
     * must run before that post.
     */
    private int displayMode;

    public LevelUpNotifier(Context context){
        this.context = context;
        whiteColor = this.context.getResources().getColor(R.color.el_white);
        highlightColor = this.context.getResources().getColor(R.color.el_anchor_levelup_animation_name);

        whiteSpan = new ForegroundColorSpan(whiteColor);
        highlightSpan = new ForegroundColorSpan(highlightColor);
    }


    private void enqueue(LevelRelatedMessage message){
        queue.offer(message);
    }

    /**
     * After this, notifyLevelUp only enqueues, because animationTask stays null; a message already
     * showing still runs through to its hide.
     */
    public void clear() {
        synchronized (this) {
            queue.clear();
            animationTask = null;
        }
    }

    private LevelRelatedMessage dequeue(){
        return queue.poll();
    }

    public void notifyLevelUp(LevelRelatedMessage message){
        synchronized (this) {
            enqueue(message);
            // running is set before submitting, so calls that arrive meanwhile only enqueue.
            if ( !running && animationTask != null) {
                running = true;
                animationTask.schedule();
            }
        }
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Example: level 40 gives mode 2 and 5000 ms, level 64 matches the third range (mode 3, 6000
     * ms), level 70 gives mode 4 and 6000 ms; below 5, displayMode keeps its previous value and
     * the delay stays 4000 ms.
     */
    private long computeDelay(LevelRelatedMessage message) {
        if (queue == null) {
            return delay;
        } else {
            long actualDelay = delay;
            int level = message.curlevel;
            if( level >= 5 && level <= 31) {
                displayMode = 1;
                actualDelay = delay;
            } else if( level >= 32 && level <= 52){
                displayMode = 2;
                actualDelay = delay + 1000;
            } else if( level >= 53 && level <= 64) {
                displayMode = 3;
                actualDelay = delay + 2000;
            } else if( level >= 64){
                displayMode = 4;
                actualDelay = delay + 2000;
            }
            return actualDelay;
        }
    }

    public class AnimationTask implements Runnable{
        public LevelRelatedMessage message;

        /**
         * Runs when the field initializer builds the task, after executor has been assigned, and
         * replaces the pool if it was shut down.
         */
        public AnimationTask(){
            if (executor.isShutdown()) {
                executor = Executors.newCachedThreadPool();
            }
        }

        @Override
        public void run() {
            playNext();
        }

        public void schedule() {
            executor.execute(this);
        }

        public void setMessage(LevelRelatedMessage message){
            this.message = message;
        }

        public void playNext() {
            final LevelRelatedMessage next;
            synchronized (LevelUpNotifier.this) {
                running =true;
                next = dequeue();
                if (next == null) {
                    running = false;
                    return;
                }
            }
            // The posted Runnables read the message from this field, while buildMessage gets the
            // local next.
            setMessage(next);

            final long displayDelay = computeDelay(next);
            // The listener is called from the posted Runnable, so setListener must have run before
            // the first message.
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    listener.showMessage(message, buildMessage(next), displayMode, displayDelay);
                }
            });
            // Example: a 4000 ms delay leaves the message up for about 5000 ms before the hide is
            // posted, then 500 ms pass before the next check.
            SystemClock.sleep(displayDelay + 1000);
            SerializableUtils.post(new Runnable() {
                @Override
                public void run() {
                    listener.hideMessage(message);
                }
            });
            SystemClock.sleep(500);
            // Checked again under the lock, because a message enqueued during playback found
            // running true and depends on this resubmission.
            synchronized (LevelUpNotifier.this) {
                if (!queue.isEmpty() && animationTask != null) {
                    animationTask.schedule();
                } else {
                    running = false;
                }
            }
        }

    }


    public SpannableStringBuilder buildMessage(LevelRelatedMessage message){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String prefix = "    恭喜 ";
        ssb.append(prefix);
        String nickName = truncateNickName(message.nickname);
        ssb.append(nickName);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the text appended afterwards out of the highlight colour.
        ssb.setSpan(highlightSpan, ssb.length() - nickName.length(), ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(" 升级到");
        ssb.append(message.leveltitle);
        ssb.append("    ");
        return ssb;
    }

    /**
     * Keeps the first seven code points and adds "..." when there are more. Example: a
     * 9-code-point name becomes 7 plus "...", and a 7-code-point name is returned unchanged. Input
     * that CommonUtil.isEmpty accepts is returned as is.
     */
    public static String truncateNickName(String nickName) {
        if (CommonUtil.isEmpty(nickName)) {
            return nickName;
        }
        List<String> cps = new ArrayList<String>();
        int len = nickName.length();
        int current = 0;
        int prev = 0;
        for (int cp, i = 0; i < len; i += Character.charCount(cp)) {
            cp = nickName.codePointAt(i);
            // Advances by the UTF-16 length of the code point, 2 for supplementary characters, so
            // each substring holds one whole code point.
            current += cp >= 0x10000 ? 2 : 1;
            cps.add(nickName.substring(prev, current));
            prev = current;
        }

        StringBuilder builder = new StringBuilder();
        int codeNum = cps.size();
        if (codeNum > 7) {
            codeNum = 7;
        }
        for (int i = 0; i < codeNum; i++) {
            builder.append(cps.get(i));
        }

        if (cps.size() > 7) {
            builder.append("...");
        }
        return builder.toString();
    }

    /**
     * showMessage gets the mode and duration in milliseconds from computeDelay; hideMessage gets
     * the same message object.
     */
    public interface Callback{
        void showMessage(LevelRelatedMessage message, SpannableStringBuilder ssb, int displayMode, long duration);

        void hideMessage(LevelRelatedMessage message);
    }


}

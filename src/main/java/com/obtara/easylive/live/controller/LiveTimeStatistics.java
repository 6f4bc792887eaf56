/*
 * Accumulates per-room foreground and background live-watching time in milliseconds and uploads it
 * as room-stay reports. Callers mark a start point with setLastFrontTimePoint or
 * setLastBgTimePoint, then get the elapsed span from calculateDuration and add it with
 * addFrontLiveTime or addBgLiveTime. queueReport copies the two running totals into a
 * RoomStayReport, puts it on the queue and drains it through reportRoomStayTime.
 * reportRoomStayTime uploads each report on the main looper after a random delay. resetTime clears
 * the totals but leaves the start points untouched.
 */
package com.obtara.easylive.live.controller;

import android.os.Handler;
import android.os.Looper;

import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;

import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LiveTimeStatistics {

    /**
     * Running foreground total for the current room; it only grows through addFrontLiveTime until
     * resetTime sets it to zero.
     */
    private long frontLiveTime;
    private long bgLiveTime;
    /**
     * Wall-clock start point in epoch milliseconds that calculateDuration(1) measures from;
     * resetTime does not clear it.
     */
    private long lastFrontTimePoint;
    private long lastBgTimePoint;
    private BlockingQueue<RoomStayReport> reportQueue;
    /**
     * Gate for the drain loop: queueReport sets it true, the loop clears it before scheduling an
     * upload, and the delayed task sets it true again only after the stats API call returns
     * without throwing.
     */
    private boolean reporting;

    public LiveTimeStatistics(){
        reportQueue = new LinkedBlockingQueue<>();
    }

    public void addFrontLiveTime(long mFrontLiveKeepTime) {
        Logger.debug("gyc_time", "setFrontLiveKeepTime 计算本房间累计前台观看直播时长:" + "\n本房间已累计前台观看直播时长 frontLiveTime ： " + frontLiveTime + "本次新增时长 mFrontLiveKeepTime："
                + mFrontLiveKeepTime + "\n此时已累计前台时长：" + (frontLiveTime + mFrontLiveKeepTime));
        frontLiveTime += mFrontLiveKeepTime;
    }

    public void addBgLiveTime(long mBgLiveKeepTime) {
        Logger.debug("gyc_time", "setBgLiveKeepTime 计算本房间累计后台直播时长:" + "\n本房间已累计后台直播时长 bgLiveTime ： " + bgLiveTime + "本次新增时长 mBgLiveKeepTime："
                + mBgLiveKeepTime + "\n此时已累计后台时长：" + (bgLiveTime + mBgLiveKeepTime));
        bgLiveTime += mBgLiveKeepTime;
    }

    public void resetTime() {
        Logger.debug("gyc_time", "重置resetTime");
        frontLiveTime = 0;
        bgLiveTime = 0;
    }

    public void setLastFrontTimePoint(long lastFrontTime) {
        Logger.debug("gyc_time", "setLastFrontTimePoint 设置本房间本次前台时间统计时间起始点:" + lastFrontTime);
        this.lastFrontTimePoint = lastFrontTime;
    }

    public void setLastBgTimePoint(long lastBgTime) {
        Logger.debug("gyc_time", "setLastBgTimePoint 设置本房间本次后台时间统计时间起始点:" + lastBgTime);
        this.lastBgTimePoint = lastBgTime;
    }

    // type 1: foreground duration, type 2: background duration
    public long calculateDuration(int type) {
        // Example: a start point of 10000 and a current time of 70000 give 60000 ms for type 1. If
        // the start point was never set it is 0, so the result is the whole current epoch time;
        // any type other than 1 or 2 returns 0.
        long currentTime = System.currentTimeMillis();
        if (type == 1) {
            Logger.debug("gyc_time",  "calculateDuration 计算本房间本次前台观看直播时间:" + (currentTime - lastFrontTimePoint));
            return currentTime - lastFrontTimePoint;
        } else if (type == 2) {
            Logger.debug("gyc_time", "calculateDuration 计算本房间本次后台直播时间:" + (currentTime - lastBgTimePoint));
            return currentTime - lastBgTimePoint;
        }
        return 0;
    }

    class RoomStayReport {
        /**
         * Private, so only queueReport creates reports; the primitive totals are copied in, so
         * later adds do not change a report already queued.
         */
        private RoomStayReport(int sessionId, int roomType, long frontTime, long bgTime, int anchorId) {
            this.sessionId = sessionId;
            this.roomType = roomType;
            this.frontTime = frontTime;
            this.bgTime = bgTime;
            this.anchorId = anchorId;
        }
        private int sessionId;
        private int roomType;
        private long frontTime;
        private long bgTime;
        private int anchorId;

        public int getSessionId() {
            return sessionId;
        }

        public int getRoomType() {
            return roomType;
        }

        public long getFrontTime() {
            return frontTime;
        }

        public long getBgTime() {
            return bgTime;
        }

        public int getAnchorId() {
            return anchorId;
        }
    }

    private void reportRoomStayTime(){
        // Because reporting is cleared at the top of the body, one call schedules at most one
        // report, and any others wait in the queue for a later queueReport call.
        while (reportQueue.size() > 0 && reporting) {
            reporting = false;
            RoomStayReport report = reportQueue.poll();
            Logger.debug("gyc_time","reportTime 上报本房间时间\n后台累计时长："+report.getBgTime()+"\n前台累计时长："+report.getFrontTime());
            // upload after a random delay of 0-4 seconds
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Durations go out as whole seconds: each long is cast to int and then
                        // divided by 1000, so 61999 ms becomes 61.
                        ApiClient.getInstance().getStatsApi().reportRoomStayTime(this, report.getSessionId(),report.getRoomType()
                                ,(int) report.getFrontTime()/1000,(int) report.getBgTime()/1000,report.getAnchorId());
                        // If the call throws, this line is skipped and reporting stays false until
                        // the next queueReport.
                        reporting = true;
                        Logger.info("gyc_time", "房间sessionId"+report.getSessionId()+"\n房间类型:"+ report.getRoomType()
                                +"\n前台时长:"+((int) report.getFrontTime())/1000+"\n后台时长:"+ ((int) report.getBgTime())/1000+"\n主播id anchorid："+report.getAnchorId());
                    } catch (Exception e) {
                        Logger.info("gyc_time", "uploadRoomStayTimeReport" + e.getMessage());
                    }
                }
            },new Random().nextInt(5)*1000);
        }
    }

    public void queueReport(int sessionId, int roomType, int anchorId){
        // The totals are not reset here, so a caller must call resetTime if the next report should
        // start from zero.
        reportQueue.add(new RoomStayReport(sessionId,roomType,frontLiveTime,bgLiveTime,anchorId));
        reporting = true;
        reportRoomStayTime();
    }
}

/*
 * Carries the answer to a request to take a mic. When debugcode is 0, a seat was found and micid
 * holds it. Any other value means the caller waits: index gives its place in the queue and
 * timetowait the wait in milliseconds.
 */
package com.obtara.easylive.model;

public class WaitForMicInfo {
    /**
     正常上麦 0 为正常的 非0 为异常情况，如房间没有麦克位，房间没有自动上麦功能 等
     */
    private int debugcode;
    /**
     在异常情况下 排在第几个等待位置 主要用于检测QUEE是否同步
     */
    private int index;
    /**
     异常情况下 需要等待的时间 毫秒
     */
    private int timetowait;
    /**
     正常上麦情况下 会有micid 在异常情况下，值无效  即micid=debugcode=0，表示找到一个位置，index和timetoweit无效
     */
    private int micid;

    public int getDebugcode() {
        return debugcode;
    }

    public void setDebugcode(int debugcode) {
        this.debugcode = debugcode;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTimetowait() {
        return timetowait;
    }

    public void setTimetowait(int timetowait) {
        this.timetowait = timetowait;
    }

    public int getMicid() {
        return micid;
    }

    public void setMicid(int micid) {
        this.micid = micid;
    }
}

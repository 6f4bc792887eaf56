/*
 * Coordinates the anchor's face-prop panel with gift effects played through the publisher.
 * Incoming gifts go into a queue held by a lazily created GiftQueueManager. The prop panel, also
 * created lazily, is linked to that manager, so a prop chosen while a gift plays is handed to the
 * manager instead of being applied at once.
 */
package com.obtara.easylive.live.controller;

import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.publisher.component.PublishStudio;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.SessionInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LiveControllerBase {

    /**
     * Passed to the GiftQueueManager when it is created.
     */
    private BlockingQueue<EasyLiveMessageGift> pendingGifts = new LinkedBlockingQueue<>();
    private PropOptionPanel propPanel;
    private GiftQueueManager propQueueHelper;
    private LiveBaseActivity activity;
    private SessionInfo sessionInfo;
    private PublishStudio publisher;

    public LiveControllerBase(LiveBaseActivity activity, SessionInfo sessionInfo, PublishStudio publisher) {
        this.activity = activity;
        this.sessionInfo = sessionInfo;
        this.publisher = publisher;
    }

    public void showPropPanel(){
        if (propPanel == null) {
            // If no gift has arrived yet, the manager is still null here; enqueueGift links it to
            // the panel later.
            propPanel = new PropOptionPanel(activity, sessionInfo, publisher, propQueueHelper);
        }
        propPanel.show();
    }

    /**
     * 加入礼物队列
     */
    public void enqueueGift(EasyLiveMessageGift gift){
        if (propQueueHelper == null) {
            propQueueHelper = new GiftQueueManager(publisher, pendingGifts);
            if (propPanel != null) {
                propPanel.setListener(propQueueHelper);
            }
        }

        if (!propQueueHelper.isPlaying()) {
            // Clears the current face prop when no gift is playing.
            this.publisher.setFaceDetectConfig("");
        }
        // A gift that can't play yet is downloaded instead of queued.
        if (!propQueueHelper.canPlayGift(gift)) {
            propQueueHelper.downloadGift(gift);
        } else {
            propQueueHelper.enqueueGift(gift);
            propQueueHelper.playNextGift();
        }
    }

    public void hidePropPanel(){
        if (propPanel != null) {
            propPanel.dismiss();
        }
    }

    public boolean isTypeOne(int vipType){
        return (vipType == 1);
    }
}

/*
 * Keeps the eight seat slots of the audio room and pushes changes to an AudioAnchorAdapter. The
 * list starts as eight empty guests from MCUser.newAudioGuest; seat messages, mute changes and
 * heartbeat values then update entries in place, followed by item notifications, several carrying
 * payload strings. isSeatsEmpty and clearUserSeat treat userid 0 as no user.
 */
package com.obtara.easylive.live.controller;

import android.view.View;
import android.widget.RelativeLayout;

import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.adapter.AudioAnchorAdapter;
import com.obtara.easylive.live.controller.base.LiveControllerBase;
import com.obtara.easylive.model.EasyLiveMessageGift;
import com.obtara.easylive.model.mc.MCUser;
import com.obtara.easylive.ui.GuestPopupHelper;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音麦位管理
 */
public class SeatController extends LiveControllerBase {

    /**
     * seatUsers is handed to the adapter in resetSeats; most other methods read seats back through
     * adapter.getUsers().
     */
    private AudioAnchorAdapter adapter;
    private List<MCUser>       seatUsers;
    private GuestPopupHelper popupHelper;

    public SeatController(AudioAnchorAdapter.OnItemActionListener listener) {
        seatUsers = new ArrayList<>();
        adapter = new AudioAnchorAdapter();
        adapter.setListener(listener);
        // Seats are filled at construction, so updateSeat has eight slots to index into before any
        // message arrives.
        resetSeats();
    }

    public void resetSeats() {
        seatUsers.clear();
        // Eight slots, indexes 0 to 7, each an empty guest built for its index.
        for (int i = 0; i < 8; i++) {
            seatUsers.add(MCUser.newAudioGuest(i));
        }
        adapter.setUsers(seatUsers);
    }

    /**
     * 用最新的麦位列表刷新麦位，列表为空时重置全部麦位
     */
    public void updateSeats(List<MCUser> infos) {
        // A list EmptyUtils.isEmpty reports as empty resets every seat; otherwise only users whose
        // status is 3 are written, and seats not named keep their previous user.
        if (EmptyUtils.isEmpty(infos)) {
            resetSeats();
        } else {
            for (MCUser user : infos) {
                if (user.status == 3) {
                    updateSeat(user);
                }
            }
        }
    }

    public void clearUserSeat(int userid){
        // Id 0 returns at once; otherwise only the first seat holding the id is reset to an empty
        // guest in place, keeping its index.
        if (userid == 0){
            return;
        }
        for(int i=0;i<adapter.getUsers().size();i++){
            if (adapter.getUsers().get(i).userid == userid){
                adapter.getUsers().get(i).resetToEmptyAudioGuest(i);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public boolean isSeatsEmpty(){
        // Returns true when no seat has a nonzero userid, and also when adapter is null.
        int count = 0;
        boolean isEmpty = true;
        if (adapter != null){
            for (int i=0;i<adapter.getUsers().size();i++){
                if (adapter.getUsers().get(i).userid != 0){
                    count = count +1;
                }
            }
        }
        if (count != 0){
            isEmpty = false;
        }
        return isEmpty;
    }

    /**
     * 根据uid找到对应麦位
     */
    public MCUser findSeatUser(int uid) {
        // Returns the first seat whose userid equals uid, or null if none does.
        if (adapter != null) {
            for (int i = 0; i < adapter.getUsers().size(); i++) {
                MCUser user = adapter.getUsers().get(i);
                if (user.userid == uid) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * 更新单个麦位信息
     */
    public void updateSeat(MCUser user) {
        // position is 1-based: position 1 fills index 0 and position 8 fills index 7; values
        // outside 1 to 8 are dropped.
        int index = user.position - 1;
        if (index < 0 || index >= seatUsers.size()) {
            return;
        }
        seatUsers.set(index, user);
        adapter.notifyItemChanged(index);
    }

    /**
     * 禁言状态刷新
     */
    public void onMuteStatusChanged(WebSocketMessageController.MLMuteMessage msg) {
        // Copies msg.status into muteStatus of the seat user whose id matches msg.targetid and
        // requests partial refreshes with the "refresh_mute_status" payload.
        for (int i = 0; i < seatUsers.size(); i++) {
            for (MCUser mcUser : seatUsers) {
                if (msg.targetid == mcUser.userid) {
                    mcUser.muteStatus = msg.status;
                    adapter.notifyItemChanged(i, "refresh_mute_status");
                    break;
                }
            }
        }
    }

    public List<MCUser> getSeatUsers() {
        return adapter.getUsers();
    }

    /**
     * For each id, only the first seat holding it gets a "refresh_mute_animation" update; a null
     * list does nothing.
     */
    public void refreshMuteAnimation(List<Integer> userIdList) {
        for (int i = 0; userIdList != null && i < userIdList.size(); i++) {
            for (int j = 0; j < adapter.getUsers().size(); j++) {
                if (adapter.getUsers().get(j).userid == userIdList.get(i)) {
                    adapter.notifyItemChanged(j, "refresh_mute_animation");
                    break;
                }
            }
        }
    }

    /**
     * The helper is created once, with the first fragment passed in; parent must be a
     * RelativeLayout because it is cast before use.
     */
    public void showPopup(IntermediaryFloatLayerFragment floatLayerFragment, View parent) {
        if (popupHelper == null) {
            popupHelper = new GuestPopupHelper(floatLayerFragment);
        }
        popupHelper.show((RelativeLayout)parent, adapter);
    }

    /**
     * Empties all seats and closes the guest popup if one was ever created.
     */
    public void reset(){
        resetSeats();
        if (popupHelper != null) {
            popupHelper.dismiss();
        }
    }

    /**
     * Zeroes every heartbeat value and redraws the whole list.
     */
    public void clearHeartbeats() {
        for(int i =0;i<adapter.getUsers().size();i++){
            adapter.getUsers().get(i).heartbeatvalue = 0;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Writes the gift's beckoninglist value into the first seat whose userid matches its
     * seatuserid; the message must carry a beckoninglist.
     */
    public void updateHeartbeatFromGift(EasyLiveMessageGift giftMsg) {
        for(int i=0;i<adapter.getUsers().size();i++){
            if (adapter.getUsers().get(i).userid == giftMsg.beckoninglist.seatuserid){
                adapter.getUsers().get(i).heartbeatvalue = giftMsg.beckoninglist.value;
                adapter.notifyItemChanged(i,"refresh_beckoninglist");
                break;
            }
        }
    }

    /**
     * Same update as updateHeartbeatFromGift, fed from a standalone beckoning message.
     */
    public void updateHeartbeat(WebSocketMessageController.BeckoningMessage heartbeatmsg) {
        for(int i=0;i<adapter.getUsers().size();i++){
            if (adapter.getUsers().get(i).userid == heartbeatmsg.seatuserid){
                adapter.getUsers().get(i).heartbeatvalue = heartbeatmsg.value;
                adapter.notifyItemChanged(i,"refresh_beckoninglist");
                break;
            }
        }
    }
}

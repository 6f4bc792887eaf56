/*
 * Keeps, per process, the recent gifts received and the PopularFragment that shows them. The
 * single instance is created lazily without locking; gifts live in a synchronized LinkedList
 * capped at the 300 newest, and getGifts hands out a copy. reset drops the fragment reference and
 * all stored gifts.
 */
package com.obtara.easylive.live.controller;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obtara.easylive.live.view.PopularFragment;
import com.obtara.easylive.model.EasyLiveMessageGift;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PopularGiftManager {
    /**
     * Created on the first getInstance call, with no synchronization around the check.
     */
    private static PopularGiftManager baseUtils;

    private List<EasyLiveMessageGift> gifts;

    private PopularFragment popularFragment;

    private PopularGiftManager() {
        gifts = Collections.synchronizedList(new LinkedList<EasyLiveMessageGift>());
        popularFragment = null;
    }

    public static PopularGiftManager getInstance() {
        if (baseUtils == null) {
            baseUtils = new PopularGiftManager();
        }
        return baseUtils;
    }

    /**
     * Each call creates a fresh fragment and overwrites the stored reference, so dismissPopular
     * only reaches the latest one.
     */
    public void showPopular(int anchorId, FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        popularFragment = new PopularFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("anchorid", anchorId);
        popularFragment.setArguments(bundle);
        // Added by tag with no container view; commitAllowingStateLoss lets this run even after
        // the activity state was saved.
        transaction.add(popularFragment, "PopularFragment");
        transaction.commitAllowingStateLoss();
    }

    public void dismissPopular() {
        if (popularFragment != null) {
            popularFragment.dismissAllowingStateLoss();
        }
    }

    public void reset() {
        popularFragment = null;
        gifts.clear();
    }

    public void addGift(EasyLiveMessageGift giftInfo) {
        // Gifts whose id equals the string "4" are not recorded.
        if (String.valueOf(4).equals(giftInfo.getGiftid())) {
            return;
        }
        // The receive time is written onto the caller's object before storing it.
        giftInfo.setReceivetime(System.currentTimeMillis());
        gifts.add(giftInfo);
        // Trims the oldest entries past 300; with 302 stored, over is 2 and the two entries at the
        // head are removed.
        int over = gifts.size() - 300;
        for (int i = 0; i < over; i++) {
            gifts.remove(0);
        }
    }

    public List<EasyLiveMessageGift> getGifts() {
        // A copy, so callers can iterate without holding the list lock and are not affected by
        // later adds or trims.
        List<EasyLiveMessageGift> vipurchases = new ArrayList<>();
        vipurchases.addAll(gifts);
        return vipurchases;
    }
}

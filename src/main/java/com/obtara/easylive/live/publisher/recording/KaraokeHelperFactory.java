/*
 * Chooses a KaraokeMediaHelper from external device checks that use the application context from
 * AppContextHolder. detectModel probes three checkers in a fixed order, and createHelper builds
 * the matching helper, or returns null when no check passes.
 */
package com.obtara.easylive.live.publisher.recording;

import com.obtara.easylive.utils.AppContextHolder;

public class KaraokeHelperFactory {


    public enum ExternalModel {
        NONE, VIVOX5, MEITU, SAMSUNG;
    }

    /**
     * Returns null for NONE, so callers must check before calling openDevice.
     */
    public static KaraokeMediaHelper createHelper() {
        ExternalModel model = detectModel();

        if (model == ExternalModel.VIVOX5) {
            return new VivoKaraokeMediaHelper(AppContextHolder.getContext());
        } else if (model == ExternalModel.MEITU) {
            return new MeituKaraokeMediaHelper(AppContextHolder.getContext());
        } else if (model == ExternalModel.SAMSUNG) {
            return new SamsungKaraokeMediaHelper(AppContextHolder.getContext());
        }

        return null;
    }

    /**
     * Order decides overlaps: the first checker whose a() returns true wins, and a fresh checker
     * object is built for each probe.
     */
    public static ExternalModel detectModel() {
        if (new com.vivo.a.a_2(AppContextHolder.getContext()).a()) {
            return ExternalModel.VIVOX5;
        } else if (new com.c.a.a.a_2(AppContextHolder.getContext()).a()) {
            return ExternalModel.MEITU;
        } else if(new com.e.a.a_2(AppContextHolder.getContext()).a()) {
            return ExternalModel.SAMSUNG;
        } else {
            return ExternalModel.NONE;
        }
    }
}

// Stand-in for com.tortavio.songstudio.recording.service.PlayerService of the maker's A/V engine: the accompaniment
// player used while publishing. Only its completion listener is used by the app.
package com.tortavio.songstudio.recording.service;

public interface PlayerService {

    interface OnCompletionListener {
        /** The accompaniment reached its end. */
        void onCompletion();
    }
}

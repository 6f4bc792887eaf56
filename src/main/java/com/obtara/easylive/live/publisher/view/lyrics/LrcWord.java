package com.obtara.easylive.live.publisher.view.lyrics;

import java.io.Serializable;

/**
 * One word of a verbatim lyric line: its text and the time span (ms) it is sung in.
 */
public class LrcWord implements Serializable {
    public int start;
    public int stop;
    public String word;
    public int pitch;

    public LrcWord() {
    }

    public LrcWord(int start, int stop, String word, int pitch) {
        this.start = start;
        this.stop = stop;
        this.word = word;
        this.pitch = pitch;
    }
}

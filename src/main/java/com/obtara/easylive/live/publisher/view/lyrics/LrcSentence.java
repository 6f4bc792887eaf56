/*
 * A serializable holder for one lyric line: its full text, start and stop values, per-word entries
 * and a flag.
 */
package com.obtara.easylive.live.publisher.view.lyrics;

import java.io.Serializable;
import java.util.List;

public class LrcSentence implements Serializable {
    public String fulltxt;
    public int start;
    public int stop;
    public List<LrcWord> words;

    public boolean fakeFlag = false;

}

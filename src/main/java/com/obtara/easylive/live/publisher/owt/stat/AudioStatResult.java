/*
 * Wraps a list of AudioStats entries as one serializable result.
 */
package com.obtara.easylive.live.publisher.owt.stat;

import java.io.Serializable;
import java.util.List;

public class AudioStatResult implements Serializable {
    public List<AudioStats> stats;
}

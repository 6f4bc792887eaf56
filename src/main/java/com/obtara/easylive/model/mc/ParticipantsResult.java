/*
 * Wraps a list of OwtParticipant entries in its data field.
 */
package com.obtara.easylive.model.mc;

import java.io.Serializable;
import java.util.List;

public class ParticipantsResult implements Serializable {
    public List<OwtParticipant> data;
}

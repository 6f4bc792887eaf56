/*
 * One participant entry with an id, role and user string.
 */
package com.obtara.easylive.model.mc;

import java.io.Serializable;

public class OwtParticipant implements Serializable {
    public String id;
    public String role;
    public String user;
}

/*
 * Wraps a SessionInfo list that Gson fills from the sessioninfos key, pinned by the annotation.
 * The accessors expose it under the name room_infos and store and return the same list reference.
 */
package com.obtara.easylive.model.personal;

import com.google.gson.annotations.SerializedName;
import com.obtara.easylive.model.SessionInfo;

import java.io.Serializable;
import java.util.List;

public class RoomInfosModel implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName(value = "sessioninfos")
	private List<SessionInfo> sessioninfos;

	public List<SessionInfo> getRoom_infos() {
		return sessioninfos;
	}

	public void setRoom_infos(List<SessionInfo> room_infos) {
		this.sessioninfos = room_infos;
	}
}

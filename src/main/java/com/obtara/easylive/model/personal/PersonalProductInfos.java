/*
 * Serializable container whose public fields hold one live SessionInfo plus lists of playback
 * sessions, short videos and gallery photos, read and written directly without accessors.
 */
package com.obtara.easylive.model.personal;

import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.user.PhotoInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonalProductInfos implements Serializable {
	public SessionInfo live;
	public ArrayList<SessionInfo> playback;
	public ArrayList<ShortVideo> shortvideo;    //短视频
	public ArrayList<PhotoInfo> gallery;	// 相册
}

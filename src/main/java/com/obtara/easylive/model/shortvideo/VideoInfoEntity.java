/*
 * Serializable short video entry holding the title, counts, cover and video paths, anchor details
 * and review status, plus client-side watch-tracking fields. isValidVideo checks the status before
 * the video is used and shows a short toast for statuses 1, 3 and 4, so it must be called where
 * ToastUtil can display. Counts are kept as strings, while the like flag and the status are ints.
 */
package com.obtara.easylive.model.shortvideo;

import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoInfoEntity implements Serializable {
	private String id;
	private String title;    //短视频名称
	private String topic;
	private int iscommended;  //0未点赞，1已点赞
	/**
	 * The like, share and comment counts are strings, so any arithmetic on them, such as raising
	 * the like count after a tap, needs parsing first.
	 */
	private String commendnum;   //点赞数
	private String sharednum;   //分享数
	private String commentnum;   //评论数
	private String anchorid;//主播ID
	private SimpleUserInfo anchorinfo;
	private String time;  //时间
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns true only for status 2. Statuses 1, 3 and 4 return false after showing a toast, and
	 * any other value, including the default 0, returns false silently. Example: status 3 shows
	 * the ban message and yields false.
	 */
	public boolean isValidVideo(){
		boolean result = false;
		switch (status) {
			case 2://审核通过
				result = true;
				break;
			case 1://待审核
				ToastUtil.showShortToast("该视频在等待审核");
				break;
			case 3://封禁
				ToastUtil.showShortToast("该视频已被封禁");
				break;
			// Status 4 has no inline note, but its toast reports the video as deleted, and it
			// still returns false.
			case 4:
				ToastUtil.showShortToast("该视频已被删除");
				break;

			default:
				break;
		}

		return result;
	}

	private String points;
	private String  image; //短视频封面图 image/xxx.jpeg
	private String webp;  //短视频封面图 image/xxx.webp
	private String  url; //短视频地址video/xxx.mp4

	/**
	 * These watch fields start at 0, 0 and null and change only through their setters.
	 */
	private long mWatchTime;
	private int mWatchFinished;
	private String mSelectVideoId;
	/**
	 * Starts as an empty list, so the getter returns null only after setmVideoGiftMsg is given
	 * null. The getter hands out the live list, so additions made by callers change this entity.
	 */
	private ArrayList<String> mVideoGiftMsg = new ArrayList<>();

	public long getmWatchTime() {
		return mWatchTime;
	}

	public void setmWatchTime(long mWatchTime) {
		this.mWatchTime = mWatchTime;
	}

	public int getmWatchFinished() {
		return mWatchFinished;
	}

	public void setmWatchFinished(int mWatchFinished) {
		this.mWatchFinished = mWatchFinished;
	}

	public String getmSelectVideoId() {
		return mSelectVideoId;
	}

	public void setmSelectVideoId(String mSelectVideoId) {
		this.mSelectVideoId = mSelectVideoId;
	}

	public ArrayList<String> getmVideoGiftMsg() {
		return mVideoGiftMsg;
	}

	public void setmVideoGiftMsg(ArrayList<String> mVideoGiftMsg) {
		this.mVideoGiftMsg = mVideoGiftMsg;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAnchorid() {
		return anchorid;
	}
	public void setAnchorid(String anchorid) {
		this.anchorid = anchorid;
	}

	public SimpleUserInfo getAnchorInfo() {
		return anchorinfo;
	}

	public void setAnchorInfo(SimpleUserInfo anchorinfo) {
		this.anchorinfo = anchorinfo;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getCommendnum() {
		return commendnum;
	}
	public void setCommendnum(String commendnum) {
		this.commendnum = commendnum;
	}

	public int getIscommended() {
		return iscommended;
	}

	public void setIscommended(int iscommended) {
		this.iscommended = iscommended;
	}

	public String getSharednum() {
		return sharednum;
	}

	public void setSharednum(String sharednum) {
		this.sharednum = sharednum;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}

	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}

	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getWebp() {
		return webp;
	}
	public void setWebp(String webp) {
		this.webp = webp;
	}
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * True for any non-zero iscommended, so values other than 0 and 1 also count as liked.
	 */
	public boolean isCommended() {
		return iscommended !=0;
	}
}

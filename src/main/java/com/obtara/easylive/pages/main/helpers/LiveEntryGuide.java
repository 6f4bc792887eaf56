/*
 * Drives the guidance UI of the main screen for one Activity: a notice asking the user to enable
 * notifications, a bubble tip above the start-live tab, a bottom popup for choosing video live,
 * audio live or short video, a rating dialog and a newcomer dialog. The notice dialog, rating
 * dialog and popup are created on first use, kept in fields and reused on later calls. The class
 * is its own click listener for the popup buttons, and every button dismisses the popup. While the
 * popup is shown, the Activity window is dimmed, and the popup's dismiss listener restores it.
 */
package com.obtara.easylive.pages.main.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.live.R;
import com.cpiz.android.bubbleview.BubbleStyle;
import com.cpiz.android.bubbleview.BubbleTextView;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.live.publisher.activity.LivePublishActivity;
import com.obtara.easylive.live.view.NewComerDialog;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.NewComer;
import com.obtara.easylive.pages.main.activitys.ShortVideoPublishActivity;
import com.obtara.easylive.ui.EvaluationDialog;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.DateUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.NotificationUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.utils.VideoUploader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class LiveEntryGuide implements View.OnClickListener {
	
	private AlertDialog noticeDialog;
	private BubbleTextView bubbleTip;
	private PopupWindow playPopup;
	private View popupView;
	private View videoButton;
	private View audioButton;
	private View shortVideoButton;
	private View closeButton;
	private Activity activity;
	private EvaluationDialog evaluationDialog;
	/**
	 * Holds the 200 ms dimming timer started by showPlayPopup; the dismiss listener disposes it,
	 * so a tick that comes after an early dismiss cannot dim the window again once alpha is back
	 * to 1.
	 */
	private Disposable timerDisposable;
	/**
	 * Minimum value stored under today's date key before the rating dialog may appear: 2 in
	 * debuggable builds, 20 otherwise.
	 */
	public static final float evaluationThreshold = AppUtils.isAppDebug() ? 2 : 20;


	public LiveEntryGuide(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only acts for the tab at position 2, and only while notifications are disabled for the app.
	 */
	public void showNoticeDialog(TabLayout.Tab tab) {
		int position = tab.getPosition();
    	if(position !=2 ){
    		return ;
    	}
		
		// The preference holds "versionCode:flag", and the default is the current version with
		// flag 0, so a first run counts as not yet handled.
		String[] viewTime = PrefsUtil.getString("launcher_notice_tip", AppUtils.getAppVersionCode()+":0").split(":");
		// The notice shows when the stored version is empty or differs from the current one, or
		// when the flag is "0". For example, with current version 120, a stored "119:1" shows it
		// again, while "120:1" skips it.
		if(!NotificationUtils.isNotificationEnabled((Context) activity) && (viewTime[0].equals("") || !viewTime[0].equals(String.valueOf(AppUtils.getAppVersionCode())) || viewTime[1].equals("0") )){
				if (noticeDialog == null) {
					View view = LayoutInflater.from(activity).inflate(R.layout.el_view_notice_dialog, null);

					view.findViewById(R.id.notice_open_tv).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NotificationUtils.openNotificationSettings(activity);
							// Flag 1 is written only when the user taps the open button, so
							// dismissing the notice any other way leaves it due on the next
							// selection of that tab.
							PrefsUtil.putStringAsync("launcher_notice_tip", AppUtils.getAppVersionCode()+":1");
							noticeDialog.dismiss();
						}
					});
					// The window attributes are changed after show() has returned. The 275 dp
					// width and the transparent background are applied only once, when the dialog
					// is created; later calls only show it again.
					noticeDialog  =  new AlertDialog.Builder(activity).setView(view).show();
					noticeDialog.setCanceledOnTouchOutside(true);
					
					WindowManager.LayoutParams attributes = noticeDialog.getWindow().getAttributes();
					attributes.width = SizeUtils.dip2px(275);
					noticeDialog.getWindow().setAttributes(attributes);
					noticeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				}else{
					noticeDialog.show();
				}
				
		}
		
	}
	

	/**
	 * Each call inflates and adds a new bubble and replaces the field, so hideBubbleTip hides only
	 * the last bubble added.
	 */
	@SuppressLint("InflateParams")
	public void showBubbleTip(ViewGroup parent){
		bubbleTip  = (BubbleTextView) activity.getLayoutInflater().inflate(com.obtara.easylive.appunion.R.layout.el_simple_text_bubble, null);
		bubbleTip.setText("点击这里开始直播哦");
		bubbleTip.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.TargetCenter);
		bubbleTip.setArrowDirection(BubbleStyle.ArrowDirection.Down);
		
		// The CENTER_HORIZONTAL and ABOVE rules only take effect when the parent is a
		// RelativeLayout that contains the start-live tab view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ABOVE, R.id.main_tab_bottom_start_live);				

		parent.addView(bubbleTip);
		bubbleTip.setLayoutParams(params);
	}

	public void hideBubbleTip(){
		if(bubbleTip != null){
			bubbleTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Alpha applies to the whole Activity window; 0.5 dims it behind the popup and 1 restores it.
	 */
	private void setWindowAlpha(float alpha){
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		layoutParams.alpha = alpha;
		activity.getWindow().setAttributes(layoutParams);
	}

	/**
	 * The first call builds the popup and keeps it. Every call then attaches a fresh entry
	 * animation and starts the dimming timer.
	 */
	@SuppressLint("CheckResult")
	public void showPlayPopup(ViewGroup parent){
		if (playPopup == null) {
			popupView = activity.getLayoutInflater().inflate(com.obtara.easylive.appunion.R.layout.el_pop_select_playction, parent, false);
			videoButton = popupView.findViewById(com.obtara.easylive.appunion.R.id.pop_playation_select_video);
			audioButton = popupView.findViewById(com.obtara.easylive.appunion.R.id.pop_playation_select_audio);
			shortVideoButton = popupView.findViewById(com.obtara.easylive.appunion.R.id.pop_playation_select_short_video);
			closeButton = popupView.findViewById(com.obtara.easylive.appunion.R.id.el_pop_play_close);
			closeButton.setContentDescription("关闭");

			videoButton.setOnClickListener(this);
			audioButton.setOnClickListener(this);
			shortVideoButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);

			// Full width and 170 dp high. The background drawable is needed for outside touches to
			// dismiss a PopupWindow on older Android versions.
			playPopup = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dip2px(170));
			playPopup.setContentView(popupView);
			playPopup.setBackgroundDrawable(new BitmapDrawable());
			playPopup.setOutsideTouchable(true);
			playPopup.setFocusable(true);
			// Disposes the dimming timer before restoring alpha, so a dismiss within 200 ms of
			// showing does not leave the window at 0.5.
			playPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					timerDisposable.dispose();
					setWindowAlpha(1f);
				}
			});

			playPopup.setAnimationStyle(R.style.ActionSheetAnimation);
			playPopup.setBackgroundDrawable(new BitmapDrawable());
		}

		final View[] views = {videoButton, audioButton, shortVideoButton, closeButton};
		// The listener removes itself on the first layout pass, so each show animates the buttons
		// once, after the popup has been measured.
		popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				for(int i = 0;i<views.length;i++){
					View view = views[i];
					// Each button starts two of its own heights below its place and slides to an
					// offset of 1 px, with a small pull back and overshoot at the end.
					TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 1f,
							TranslateAnimation.ABSOLUTE, 1f, TranslateAnimation.RELATIVE_TO_SELF, 2f, TranslateAnimation.ABSOLUTE, 1f);
					animation.setDuration(600);
					// Buttons start in turn at 200, 250, 300 and 350 ms, and each runs for 600 ms,
					// so the last one settles after 950 ms.
					animation.setStartOffset(i*50+200);
					animation.setInterpolator( new AnticipateOvershootInterpolator());
					view.clearAnimation();
					view.startAnimation(animation);
				}
			}
		});

		playPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		// Dimming waits 200 ms and runs on the main thread, because window attributes must be
		// changed there.
		timerDisposable = Observable.timer(200, TimeUnit.MILLISECONDS).
				observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Consumer<Long>() {
					@Override
					public void accept(Long aLong) throws Exception {
						setWindowAlpha(0.5f);
					}
				});
	}


	private void dismissPlayPopup(){
		if(playPopup != null){
			playPopup.dismiss();
		}
	}


	/**
	 * Dispatches on the view id. Mode 1 starts a video live and mode 2 an audio live.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case com.obtara.easylive.appunion.R.id.pop_playation_select_video://视频直播
			StatsUtils.onEvent(activity, "开播_视频");
			LivePublishActivity.start(activity, 1);
			dismissPlayPopup();
			break;
		case com.obtara.easylive.appunion.R.id.pop_playation_select_audio://语音直播
			StatsUtils.onEvent(activity, "开播_语音");
			LivePublishActivity.start(activity, 2);
			dismissPlayPopup();
			break;
		case com.obtara.easylive.appunion.R.id.pop_playation_select_short_video://短视频
			StatsUtils.onEvent(activity, "live_publish_click");
			// While a short video upload is running, the user only sees a toast and no new publish
			// screen opens, but the popup is still dismissed.
			if (VideoUploader.uploading) {
				ToastUtil.showShortToast(R.string.el_short_video_uploading_hint);
			} else {
				ShortVideoPublishActivity.startPublish(activity);
			}
			dismissPlayPopup();
			break;
		case com.obtara.easylive.appunion.R.id.el_pop_play_close://关闭
			dismissPlayPopup();
			break;
		default:
			break;
		}
	}


	/**
	 * The dialog shows only if the server flag is at least 1, the "market_evaluate_dialog"
	 * preference is false, the dialog is not already showing, and today's stored total reaches the
	 * threshold.
	 */
	public void  showEvaluationDialog() {
		if (GlobalConfigManager.getInstance().getServerConfig().getEnableuserevaluation() < 1) {
			return;
		}
		String marketKey = "market_evaluate_dialog";
		boolean doEvaluation = PrefsUtil.getBoolean(marketKey);
		if (doEvaluation) {
			return;
		}

		if (null == evaluationDialog) {
			evaluationDialog = new EvaluationDialog(activity);
		}

		if (evaluationDialog.isShowing()) {
			return;
		}

		// The total is kept under a key made from the current date, so it starts again from 0 each
		// day. In a release build, a stored 15.5 returns here, and 20 goes on to show the dialog.
		float totalTime = PrefsUtil.getFloat(DateUtils.getCurrentDate(),0);
		if (totalTime < evaluationThreshold) {
			return;
		}
		// The show event is recorded only when the dialog is actually shown, after every gate has
		// passed.
		StatsUtils.onEvent(activity, "evaluation_window_show");

		evaluationDialog.show();
	}

	/**
	 * Does nothing without activity configs, or when the newcomer entry is missing or not flagged.
	 * Otherwise each call builds, binds and shows a new dialog.
	 */
	public void showNewcomerDialog() {
		if (GlobalConfigManager.getInstance().getActivityConfigs() == null) {
			return;
		}

		NewComer newComer = GlobalConfigManager.getInstance().getActivityConfigs().getNewcomer();
		if (newComer == null || !newComer.isnewcomer()) {
			LocalBroadcastUtils.noop();
			return ;
		}
		Logger.log(activity.getClass().getName(), "新用户");
		NewComerDialog newComerDialog = new NewComerDialog(activity);
		newComerDialog.bind(newComer);
		newComerDialog.show();
	}
}

/*
 * Shows a full-width bottom popup for the current link-mic event, with its banner image, title and
 * remark taken from the session held by LiveMicManager. show refreshes those views and then
 * displays the popup, and tapping the event area dismisses it.
 */
package com.obtara.easylive.live.publisher.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.receiver.gift.LiveMicManager;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.utils.SizeUtils;

public class EventTipPopup extends PopupWindow {
    private View contentView;
    private Activity activity;
    private ImageView bannerImage;
    private TextView titleText;
    private TextView descText;
    private RelativeLayout eventLayout;
    /**
     * The layout is inflated with no parent, so its size comes from setupWindow and the minimum
     * size set in setupViews.
     */
    public EventTipPopup( IntermediaryFloatLayerFragment fragment) {
        super(fragment.getActivity().getLayoutInflater().inflate(R.layout.el_microom_covertip_sheet, null));
        this.activity=fragment.getActivity();
        setupWindow();
        setupViews();
    }

    private void setupWindow(){
        setWidth(ScreenUtils.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.ActionSheetAnimation);
    }

    private void setupViews(){
        contentView=getContentView();
        contentView.setMinimumWidth(ScreenUtils.getScreenWidth());
        contentView.setMinimumHeight(SizeUtils.dip2px(85.0f));
        bannerImage=(ImageView) contentView.findViewById(R.id.event_banner_img);
        titleText=(TextView)contentView.findViewById(R.id.event_title_text);
        descText=(TextView)contentView.findViewById(R.id.event_title_desc);
        eventLayout=(RelativeLayout)contentView.findViewById(R.id.event_rl);
        // Tapping the event area only closes the tip; it opens nothing.
        eventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTip();
            }
        });
    }

    /**
     * Content is reloaded on every show, so each display reflects the session at that moment.
     */
    public void show(){
        loadSessionInfo();
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    public void dismissTip(){
        dismiss();
    }

    private void loadSessionInfo(){
        // With no session, the views keep their previous text and image, or the layout's defaults
        // on the first show.
        if(LiveMicManager.getInstance().getSessionInfo()!=null){
            SessionInfo sessionInfo=LiveMicManager.getInstance().getSessionInfo();
            ImageManager.loadHotItem(activity,bannerImage,sessionInfo.getShowimg());
            descText.setText(sessionInfo.getRemark());
            titleText.setText(sessionInfo.getMicTitle());
        }
    }
}

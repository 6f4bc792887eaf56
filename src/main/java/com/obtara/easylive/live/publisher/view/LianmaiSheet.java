/*
 * Manages the anchor's audio-live "lianmai" bottom sheet: a two-tab pager with an applicants page
 * and a console page, plus two lazily built confirm dialogs. The sheet dialog is built once in the
 * constructor. showFor then stores the session and decides, from isAudiomixsupport, whether to
 * show and fetch the applicant list or a placeholder with an open button. Every click, from the
 * sheet and from both confirm dialogs, goes to the one onClick. That method hides the sheet and
 * either starts a server request through the live API or asks for confirmation first. The session
 * stored by showFor is read by all the request methods, so showFor must have run with a non-null
 * session before any click or before stopLianmai.
 */
package com.obtara.easylive.live.publisher.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.live.adapter.AudioApplicantAdapter;
import com.obtara.easylive.live.agora.listener.UserUpdateListener;
import com.obtara.easylive.live.publisher.AudioPublisherState;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.mc.MCUserListResult;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Anchor sheet for the audio live "lianmai" feature: an applicants page and a console page.
 */
@SuppressLint("InflateParams")
public class LianmaiSheet implements View.OnClickListener {

    /* ================= Business ================= */
    private RxAppCompatActivity activity;
    /**
     * Set only by showFor; read by onClick, the request methods and stopLianmai.
     */
    private SessionInfo sessionInfo;
    /**
     * Created in initApplicantsView during construction, so forwardAgoraEvent can be called at any
     * point after construction.
     */
    private AudioApplicantAdapter applicantAdapter;
    private LianmaiCloseListener closeListener;
    private LayoutInflater inflater;

    /* ================= Main Dialog ================= */
    private Dialog lianmaiDialog;
    private View applicantsView;
    private View consoleView;
    private ImageView placeholderImage;
    private TextView descText;
    private TextView openButtonText;
    private PullToRefreshView listView;
    /**
     * The two pager pages in tab order, applicants then console; TabPagerAdapter's titles must
     * follow the same order.
     */
    private List<View> pages;

    /* ================= Dialogs ================= */
    private Dialog clearScoreDialog;
    private Dialog closeLianmaiDialog;


    /**
     * Everything is built once here; showFor only reconfigures and shows the existing dialog.
     */
    public LianmaiSheet(RxAppCompatActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        initDialog();
    }

    /**
     * Returns silently if the activity is no longer valid, the session is null, or the dialog has
     * no window, so a failed call leaves the sheet hidden and the earlier session in place.
     */
    public void showFor(SessionInfo sessionInfo) {
        if (!ActivityUtils.isActivityValid(activity)) return;
        if (sessionInfo == null) return;
        this.sessionInfo = sessionInfo;

        Window window = lianmaiDialog.getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();

        // When mixing is supported the sheet is 300dp with the applicant list and a fresh fetch.
        // Otherwise it is 220dp with a placeholder and the open button.
        if (sessionInfo.isAudiomixsupport()) {
            params.height = SizeUtils.dip2px(300);
            showApplicants();
            loadMcUserList();
        }
        else {
            params.height = SizeUtils.dip2px(220);
            showPlaceholder();
        }

        // The height edit only takes effect once the changed attributes are pushed back to the
        // dialog, before show.
        lianmaiDialog.onWindowAttributesChanged(params);
        lianmaiDialog.show();
    }

    public void dismiss() {
        lianmaiDialog.dismiss();
    }

    private void initDialog() {
        if (lianmaiDialog == null) {
            View contentView = inflater.inflate(R.layout.el_audio_anchor_lianmai_sheet, null);
            // Has to run before createSheetDialog wraps contentView, because it fills in the pager
            // and tabs of that view.
            setupTabs(contentView);
            lianmaiDialog = DialogUtils.createSheetDialog(activity, contentView);
        }
    }


    /* ================= Init UI ================= */

    private void setupTabs(final View contentView) {
        final ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.audio_live_lianmai_viewpager);
        TabLayout tabLayout = (TabLayout) contentView.findViewById(R.id.audio_live_lianmai_tabs);
        // Both page views must exist before the pages list is filled from those fields below.
        initApplicantsView();
        initConsoleView();

        pages = new ArrayList<>();
        pages.add(applicantsView);
        pages.add(consoleView);

        viewPager.setAdapter(new TabPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
        // Tab taps switch the pager page directly; the two reselect and unselect callbacks need no
        // action.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void initApplicantsView() {
        applicantsView = inflater.inflate(R.layout.el_audio_anchor_lianmai_applicants_view, null);

        listView = (PullToRefreshView) applicantsView.findViewById(R.id.el_audio_lianmai_list_view);
        placeholderImage = (ImageView) applicantsView.findViewById(R.id.el_lianmai_open_placeholder_iv);
        descText = (TextView) applicantsView.findViewById(R.id.el_audio_anchor_lianmai_desc_tv);
        openButtonText = (TextView) applicantsView.findViewById(R.id.audio_lianmai_open_tv);
        openButtonText.setOnClickListener(this);

        listView.setLayoutManager(new LinearLayoutManager(activity));
        // Pull to refresh is off, so the list is refreshed only by the fetch in showFor.
        listView.setSwipeEnable(false);
        listView.getRecyclerView().addItemDecoration(
                new DividerDecoration.DividerBuilder(activity)
                        .color(activity.getResources().getColor(R.color.el_divider_all_color))
                        .sizeResId(R.dimen.divider_all_height)
                        .showLastDivider()
                        .build());
        applicantAdapter = new AudioApplicantAdapter(activity);
        listView.setAdapter(applicantAdapter);
        listView.setEmptyView(R.layout.el_anchor_lianmai_applicants_empty);
    }

    /**
     * Fetches the applicants for the current session and anchor. A null result leaves the
     * adapter's previous list in place, and the error argument is not otherwise checked.
     */
    private void loadMcUserList() {
        ApiClient.getInstance().getMultiLiveApi().getMultiLiveList(activity, sessionInfo.getSessionid(),
                sessionInfo.getAnchorid(), new ApiResponseListener<MCUserListResult>() {
            @Override
            public void handleResult(MCUserListResult result, VolleyError error) {
                if (!EmptyUtils.isNull(result)) {
                    applicantAdapter.setApplicants(result.list);
                }
            }
        });
    }

    private void showApplicants() {
        listView.setVisibility(View.VISIBLE);
        placeholderImage.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        // With lianmai on, the same button now reads as close, and onClick picks its action from
        // the same isAudiomixsupport flag.
        openButtonText.setText(R.string.el_audio_anchor_lianmai_close);
    }

    private void showPlaceholder() {
        listView.setVisibility(View.GONE);
        placeholderImage.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        openButtonText.setText(R.string.el_audio_anchor_lianmai_open);
    }

    private void initConsoleView() {
        consoleView = inflater.inflate(R.layout.el_audio_anchor_lianmai_console_view, null);
        consoleView.findViewById(R.id.el_audio_anchor_lianmai_console_clear_tv)
                .setOnClickListener(this);
    }


    /* ================= Events ================= */

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The main sheet is hidden before a confirm dialog opens or a request is sent. Confirming
        // in the close dialog does not show it again.
        if (id == R.id.audio_lianmai_open_tv) {
            // When lianmai is already on the button closes it (after confirmation), otherwise it opens it
            if (sessionInfo.isAudiomixsupport()) {
                lianmaiDialog.hide();
                showCloseDialog();
            }
            else {
                lianmaiDialog.hide();
                openLianmai();
            }
        } else if (id == R.id.el_audio_anchor_lianmai_console_clear_tv) {
            lianmaiDialog.hide();
            showClearScoreDialog();
        } else if (id == R.id.clear_score_ok_tv) {
            clearScoreDialog.dismiss();
            clearScore();
        } else if (id == R.id.clear_score_cancel_tv) {
            clearScoreDialog.dismiss();
        } else if (id == R.id.close_lianmai_ok_tv) {
            // The confirm dialog is dismissed inside closeLianmai, so both outcomes of that dialog
            // close it.
            closeLianmai();
        } else if (id == R.id.close_lianmai_cancel_tv) {
            closeLianmaiDialog.dismiss();
        }
    }


    /* ================= Business ================= */

    private void closeLianmai() {
        closeLianmaiDialog.dismiss();
        if (!AudioPublisherState.isLiving()) {
            ToastUtil.showLongToast(R.string.el_audio_anchor_lianmai_close_error);
            return;
        }
        if (closeListener != null) {
            closeListener.onLianmaiClosed();
        }
    }

    /**
     * Asks the server to run cleanBeckoningValue for the current session. The request is tied to
     * the activity lifecycle by applyLifecycle, and the success result is ignored.
     */
    private void clearScore() {
        ApiClient.getInstance().getLiveApiService().cleanBeckoningValue(sessionInfo.getSessionid())
                .compose(RxTransformers.applyLifecycle(activity))
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    protected void onSuccess(Object o) {
                    }
                }.setShowNetworkError(true));
    }

    /**
     * Opening is refused with a toast unless the stream is live. The request then enables
     * multi-live for the session and discards its result.
     */
    private void openLianmai() {
        if (!AudioPublisherState.isLiving()) {
            ToastUtil.showLongToast(R.string.el_audio_anchor_lianmai_open_error);
            return;
        }
        ApiClient.getInstance().getLiveApiService().enableMultiLive(sessionInfo.getSessionid())
                .compose(RxTransformers.applyLifecycle(activity))
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    protected void onSuccess(Object o) {
                    }
                }.setShowNetworkError(true));
    }

    /**
     * Public, and unlike openLianmai it does not check whether the stream is live. It needs
     * sessionInfo to have been set by showFor.
     */
    public void stopLianmai() {
        ApiClient.getInstance().getLiveApiService().disableMultiLive(sessionInfo.getSessionid())
                .compose(RxTransformers.applyLifecycle(activity))
                .subscribe(new ApiObserver<Object>() {
                    @Override
                    protected void onSuccess(Object o) {

                    }
                }
                        .setShowNetworkError(true));
    }


    /* ================= Dialogs ================= */

    private void showClearScoreDialog() {
        // Built on first use and reused afterwards. Its buttons route back to onClick by view id,
        // and the false flag is passed on to DialogUtils.createDialog.
        if (!ActivityUtils.isActivityValid(activity)) return;
        if (clearScoreDialog == null) {
            View contentView = inflater.inflate(R.layout.el_dialog_clear_score, null);
            contentView.findViewById(R.id.clear_score_ok_tv).setOnClickListener(this);
            contentView.findViewById(R.id.clear_score_cancel_tv).setOnClickListener(this);
            clearScoreDialog = DialogUtils.createDialog(activity, contentView, false);
        }
        clearScoreDialog.show();
    }

    private void showCloseDialog() {
        if (!ActivityUtils.isActivityValid(activity)) return;
        if (closeLianmaiDialog == null) {
            View contentView = inflater.inflate(R.layout.el_dialog_close_lianmai, null);
            contentView.findViewById(R.id.close_lianmai_ok_tv).setOnClickListener(this);
            contentView.findViewById(R.id.close_lianmai_cancel_tv).setOnClickListener(this);
            closeLianmaiDialog = DialogUtils.createDialog(activity, contentView, false);

        }
        closeLianmaiDialog.show();
    }


    /* ================= Public ================= */

    public void forwardAgoraEvent(UserUpdateListener listener) {
        this.applicantAdapter.setListener(listener);
    }

    public void setCloseListener(LianmaiCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /* ================= Internal Class ================= */

    public interface LianmaiCloseListener {
        void onLianmaiClosed();
    }


    /**
     * Serves the fixed pages list. The same two View objects are reused instead of inflated per
     * position.
     */
    private class TabPagerAdapter extends PagerAdapter {

        String[] titles = new String[]{
                activity.getString(R.string.el_audio_anchor_lianmai_title_lianmai),
                activity.getString(R.string.el_audio_anchor_lianmai_title_console),
        };

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A View can have only one parent, and adding one that is still attached throws, so
            // any earlier parent is detached first.
            final View view = pages.get(position);
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own key from instantiateItem, so a plain identity check
            // matches them.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}

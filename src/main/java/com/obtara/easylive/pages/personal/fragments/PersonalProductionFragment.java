/*
 * Shows one user's works on a profile page in four sections: current live session, playback
 * records, up to four short videos and up to four gallery photos. createContentView inflates the
 * layout, builds a holder for each section and wires their clicks to activity launches, deletion
 * or the photo picker. reload fetches the user's works and productInfosCallback hands each part of
 * the response to its holder, keeping the response in productInfos so later clicks can index into
 * it. Any returning activity result the picker does not consume, a restored view state, a deleted
 * record and refresh() all end in reload.
 */
package com.obtara.easylive.pages.personal.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.volley.error.VolleyError;
import com.hw.ycshareelement.transition.ShareElementInfo;
import com.hw.ycshareelement.transition.IShareElements;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.screenrecord.activity.ScreenRecordPlayerActivity;
import com.obtara.easylive.model.SessionInfo;
import com.obtara.easylive.model.personal.PersonalProductInfos;
import com.obtara.easylive.model.personal.ShortVideo;
import com.obtara.easylive.model.user.PhotoInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.pages.personal.activity.GalleryViewActivity;
import com.obtara.easylive.pages.personal.activity.PersonalProductionActivity;
import com.obtara.easylive.pages.personal.presenter.PhotoPicker;
import com.obtara.easylive.pages.personal.presenter.PhotoPickerImpl;
import com.obtara.easylive.pages.personal.views.LivingViewHolder;
import com.obtara.easylive.pages.personal.views.RecordViewHolder;
import com.obtara.easylive.pages.personal.views.Refreshable;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LevelIconUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import com.tortavio.live.R;

/**
 * Before the first successful load productInfos is null, and the click handlers check for that
 * before indexing into it.
 */
public class PersonalProductionFragment extends BaseFreshFragment implements Refreshable {
    private ShortVideoHolder shortVideoHolder;
    private GalleryHolder galleryHolder;
    private LivingViewHolder liveView;
    private RecordViewHolder recordView;
    /**
     * Read from the arguments in createContentView and overwritten from saved state in
     * onViewStateRestored, so every request and isCurrentUser check uses the latest value.
     */
    private int userId;
    private PhotoPicker presenter;
    /**
     * Last successful response, kept so item clicks can pass the full short video or gallery list
     * to the next screen.
     */
    private PersonalProductInfos productInfos;
    /**
     * Set to true only when getUserType returns 4 or 6, and only fetched for another user's
     * profile. It is read when playback records are bound, so it affects a bind only if the type
     * arrived first.
     */
    private boolean isSpecialUser = false;

    /**
     * Callbacks a section holder raises: item clicks carry the tapped slot index (0 to 3), and
     * onMoreClick comes from the section title.
     */
    public interface ShortVideoListener {

        void onItemClick(View view, int position);

        void onMoreClick();
    }

    /**
     * The gallery section adds an upload button on top of the short video callbacks.
     */
    public interface GalleryListener extends ShortVideoListener {
        void onUploadClick();
    }

    /**
     * The user id goes into the arguments Bundle so it survives fragment re-creation;
     * createContentView reads it back with the same key.
     */
    public static PersonalProductionFragment newInstance(int userId) {
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        PersonalProductionFragment fragment = new PersonalProductionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        userId = getArguments().getInt("userId");
        View view = inflater.inflate(com.obtara.easylive.appunion.R.layout.el_personal_live_fragment, container, false);

        ViewGroup livingViewContainer = (ViewGroup) view.findViewById(com.obtara.easylive.appunion.R.id.el_personal_item_living);
        ViewGroup shortVideoViewContainer = (ViewGroup) view.findViewById(com.obtara.easylive.appunion.R.id.el_personal_short_video);
        ViewGroup galleryViewContainer = (ViewGroup) view.findViewById(com.obtara.easylive.appunion.R.id.el_personal_gallery);
        ViewGroup recordViewContainer = (ViewGroup) view.findViewById(com.obtara.easylive.appunion.R.id.el_personal_record);

        // The picker is created before any click can reach it; both onUploadClick and
        // onActivityResult depend on this field.
        presenter = new PhotoPickerImpl(this);

        liveView = new LivingViewHolder(livingViewContainer, getActivity());
        // For the records section, the more-click listener deletes a session and the plain click
        // listener opens the full record list.
        recordView = new RecordViewHolder(recordViewContainer, getActivity(),
                new RecordViewHolder.OnMoreClickListener() {
                    @Override
                    public void onMoreClick(final SessionInfo sessionInfo) {
                        StatsUtils.onEvent(getActivity(), "我的直播_删除按钮");
                        // Asks the server to delete this session and reloads only on success, so a
                        // failed delete leaves the shown list as it was.
                        ApiClient.getInstance().getUserApi().removeMyLive(this, sessionInfo.getSessionid(), new ApiResponseListener() {
                            @Override
                            public void handleResult(Object o, VolleyError error) {
                                if (error == null) {
                                    reload();
                                }
                            }
                        });
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the full works screen with index 2 for records; request code 141
                        // is shared with the other more-clicks, and all of them reload on return.
                        startActivityForResult(PersonalProductionActivity.createIntent(getActivity(), 2, userId), 141);
                    }
                });

        shortVideoHolder = new ShortVideoHolder(shortVideoViewContainer, new ShortVideoListener() {
            @Override
            public void onMoreClick() {
                StatsUtils.onEvent(getActivity(), "个人主页_作品_小视频_更多");
                // Index 0 here, 1 in the gallery more-click and 2 in the records one, so the index
                // selects the section the works screen opens with.
                startActivityForResult(PersonalProductionActivity.createIntent(getActivity(), 0, userId), 141);
            }

            @Override
            public void onItemClick(View view, int position) {
                StatsUtils.onEvent(getActivity(), "个人主页_作品_小视频_点击小视频");
                // Only slots with a matching loaded video open the player; taps on empty slots or
                // before the first load do nothing.
                if (productInfos != null && productInfos.shortvideo != null
                        && position < productInfos.shortvideo.size()) {
                    Intent intent = ScreenRecordPlayerActivity.newIntent(getActivity(), userId, position, productInfos
                            .shortvideo);
                    startActivityForResult(intent, 102);
                }
            }
        });

        galleryHolder = new GalleryHolder(galleryViewContainer, new GalleryListener() {
            @Override
            public void onMoreClick() {
                StatsUtils.onEvent(getActivity(), "个人主页_作品_相册_更多");
                startActivityForResult(PersonalProductionActivity.createIntent(getActivity(), 1, userId), 141);
            }

            @Override
            public void onUploadClick() {
                // Uploading requires user level 5 or higher; lower levels only see a tip toast and
                // the picker is not started.
                if (UserSession.getUserInfo().getUserLevel() < 5) {
                    ToastUtil.showShortToast(com.obtara.easylive.appunion.R.string.el_upload_photo_tips);
                } else {
                    StatsUtils.onEvent(getActivity(), "个人主页_作品_上传照片");
                    // The picker reports back through onActivityResult, where it gets first chance
                    // to consume the result.
                    presenter.startPicker((BaseActivity) getActivity(), PersonalProductionFragment.this);
                }
            }

            @Override
            public void onItemClick(View view, int position) {
                StatsUtils.onEvent(getActivity(), "个人主页_作品_相册_点击照片");
                if (productInfos == null || productInfos.gallery == null) {
                    return;
                }
                // A slot index of 2 with only two photos (size 2) fails this check, so the click
                // is ignored.
                if (productInfos.gallery.size() > position) {
                    Intent intent = GalleryViewActivity.createIntent(getActivity(), userId, productInfos.gallery, position);
                    // The tapped image view is the shared element; bindPhotos gave it the photo
                    // URL as its transition name.
                    Bundle sharedBundle = com.hw.ycshareelement.YcShareElement.buildOptionsBundle(getActivity(), new IShareElements() {
                        @Override
                        public ShareElementInfo[] getShareElements() {
                            return new ShareElementInfo[]{new ShareElementInfo<View>(view)};
                        }
                    });
                    startActivityForResult(intent, 140, sharedBundle);
                }
            }
        });

        // The user type is fetched only for other users' profiles, so isSpecialUser stays false on
        // one's own.
        if (!UserSession.isCurrentUser(userId)) {
            loadRecordPermission();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key as the argument so onViewStateRestored can read it back.
        outState.putInt("userId", userId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // With no saved state, for example on a first creation, nothing is reloaded here.
        if (savedInstanceState == null) {
            super.onViewStateRestored(null);
            return;
        }

        // -1 marks a missing key, and the id from arguments is then kept.
        int id = savedInstanceState.getInt("userId", -1);
        if (id != -1) {
            userId = id;
        }

        // Reloads before calling super; reload returns early unless the fragment is active and
        // rootView exists.
        reload();
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo picker consumes its own results first
        if (presenter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Every other result, whatever its request code or result code, triggers a reload, because
        // the opened screens may have changed the works.
        super.onActivityResult(requestCode, resultCode, data);
        reload();
    }

    /**
     * The result is written to isSpecialUser only if the fragment is still active and the call
     * succeeded; otherwise the flag keeps its value.
     */
    private void loadRecordPermission() {
        ApiClient.getInstance().getUserApi().getUserType(this, userId, new ApiResponseListener<Integer>() {
            @Override
            public void handleResult(Integer userType, VolleyError error) {
                if (isFragmentActive() && error == null) {
                    // unboxes userType with intValue(), so a success that delivers a null type
                    // would throw here.
                    isSpecialUser =
                            userType.intValue() == 4 || userType.intValue() == 6;
                }
            }
        });
    }

    /**
     * Both guards are needed because the callback writes into holders and rootView, which only
     * exist once the view has been created.
     */
    public void reload() {
        if (!isFragmentActive()) {
            return;
        }
        if (rootView == null) {
            return;
        }
        loadProductInfos();
    }

    private void loadProductInfos() {
        // The request is composed with bindLifecycle for this fragment before subscribing, and
        // results arrive in productInfosCallback.
        ApiClient.getInstance().getUserWorkApi().getUserWork(userId).compose(RxTransformers.bindLifecycle(PersonalProductionFragment.this)).subscribe(productInfosCallback);
    }

    /**
     * Shared by every load; each success replaces productInfos and rebinds all four sections from
     * the same response.
     */
    private ApiObserver2<PersonalProductInfos> productInfosCallback = new ApiObserver2<PersonalProductInfos>() {

        @Override public void onSuccess(PersonalProductInfos produectInfo) {
            if (PersonalProductionFragment.this.isFragmentActive()) {
                productInfos = produectInfo;
                liveView.bind(produectInfo.live);
                // Record rows get the filtered sessions, whether this is another user's profile,
                // and the current isSpecialUser value.
                recordView.bindList(filterSessions(produectInfo.playback), !UserSession.isCurrentUser(userId), isSpecialUser);
                shortVideoHolder.bindVideos(produectInfo.shortvideo);
                galleryHolder.bindPhotos(produectInfo.gallery);
                // The background is gray when there are no playback records and white otherwise;
                // the check uses the playback list after filterSessions has run on it.
                if (EmptyUtils.isEmpty(produectInfo.playback)) {
                    rootView.setBackgroundColor(getResources().getColor(R.color.el_background_all_gray));
                } else {
                    rootView.setBackgroundColor(getResources().getColor(R.color.el_background_all_white));
                }
                rootView.postInvalidate();
            }
        }
    };

    // Keeps only sessions whose status is "live" or "video"
    private List<SessionInfo> filterSessions(List<SessionInfo> playback) {
        // A null list becomes a new empty list, so bindList never receives null.
        if (playback == null) {
            return new ArrayList<>();
        }
        // Walks backwards so each removal only shifts entries already checked. With statuses
        // [live, ended, video], index 2 is kept, index 1 removed and index 0 kept, leaving [live,
        // video]. The given list itself is changed and returned.
        for (int i = playback.size() - 1; i >= 0; i--) {
            if (!("live".equals(playback.get(i).getStatus())
                    || "video".equals(playback.get(i).getStatus()))) {
                playback.remove(i);
            }
        }
        return playback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void refresh() {
        reload();
    }

    /**
     * Fills a fixed layout of four short video slots; bindVideos shows either the slots or an
     * empty-state text.
     */
    private class ShortVideoHolder {

        /**
         * Index i matches the i-th child of contentView, as filled in initViews.
         */
        ImageView[] coverViews = new ImageView[4];
        TextView[] countViews = new TextView[4];
        TextView emptyText;
        ViewGroup contentView;

        ShortVideoHolder(ViewGroup container, final ShortVideoListener listener) {
            initViews(container, listener);
        }

        protected void initViews(ViewGroup container, final ShortVideoListener listener) {
            container.findViewById(com.obtara.easylive.appunion.R.id.el_personal_production_shotVideo_title).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onMoreClick();
                }
            });

            emptyText = (TextView) container.findViewById(com.obtara.easylive.appunion.R.id.el_personal_production_shotVideo_empty);
            contentView = (ViewGroup) container.findViewById(com.obtara.easylive.appunion.R.id.el_personal_production_shotVideo_content);

            // Each child of contentView wraps an item container whose first child is the cover
            // image and whose second child is the count text. Each click listener captures its own
            // index in finalI.
            for (int i = 0; i < contentView.getChildCount(); ++i) {
                ViewGroup itemContainer = (ViewGroup) ((ViewGroup) contentView.getChildAt(i)).getChildAt(0);
                coverViews[i] = (ImageView) itemContainer.getChildAt(0);
                countViews[i] = (TextView) itemContainer.getChildAt(1);

                final int finalI = i;
                itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view, finalI);
                    }
                });
            }
        }

        /**
         * Filled slots get the cover, the commend count and an icon that depends on iscommended;
         * the remaining slots up to four are cleared so data from a previous bind does not stay on
         * screen.
         */
        public void bindVideos(List<ShortVideo> shotVideos) {
            if (EmptyUtils.isNotEmpty(shotVideos)) {
                emptyText.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                int j = 0;
                for (; j < shotVideos.size(); ++j) {
                    ImageManager.loadUrl(contentView.getContext(), coverViews[j], shotVideos.get(j).webp);
                    countViews[j].setText(String.valueOf(shotVideos.get(j).commendnum));
                    // iscommended equal to 1 picks the already-commended icon; any other value
                    // picks the plain one.
                    Drawable drawable = shotVideos.get(j).iscommended == 1 ? getResources().getDrawable(com.obtara.easylive.appunion.R.drawable
                            .el_personal_commend_ic_already) : getResources().getDrawable(com.obtara.easylive.appunion.R.drawable
                            .el_personal_commend_ic);
                    // setCompoundDrawables draws a drawable only within its bounds, so the
                    // intrinsic size is set first or the icon would not appear.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    countViews[j].setCompoundDrawables(drawable, null, null, null);
                }

                // j continues from the number of videos, so with two videos only slots 2 and 3 are
                // cleared.
                for (; j < 4; ++j) {
                    coverViews[j].setImageDrawable(null);
                    countViews[j].setText("");
                    countViews[j].setCompoundDrawables(null, null, null, null);
                }

            } else {
                // An empty or null list hides the slots and picks the empty text depending on
                // whether the profile is the signed-in user's.
                contentView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                if (UserSession.isCurrentUser(userId)) {
                    emptyText.setText(com.obtara.easylive.appunion.R.string.el_personal_empty_content_sv_my);
                } else {
                    emptyText.setText(com.obtara.easylive.appunion.R.string.el_personal_empty_content_other);
                }
            }
        }
    }

    /**
     * Holds the gallery section: four photo slots, an add button shown only on the user's own
     * profile, and an empty view used when there are no photos.
     */
    private class GalleryHolder {

        ImageView[] photoViews = new ImageView[4];

        View addButton;
        View emptyView;
        TextView emptyText;
        ViewGroup contentView;

        GalleryHolder(ViewGroup container, final GalleryListener listener) {
            container.findViewById(com.obtara.easylive.appunion.R.id.el_personal_production_gallery_title).setOnClickListener(new View.OnClickListener
                    () {
                @Override
                public void onClick(View view) {
                    listener.onMoreClick();
                }
            });

            addButton = container.findViewById(com.obtara.easylive.appunion.R.id.el_personal_production_gallery_add);
            emptyView = container.findViewById(com.obtara.easylive.appunion.R.id.el_personal_production_gallery_empty);
            emptyText = (TextView) container.findViewById(com.obtara.easylive.appunion.R.id.el_personal_production_gallery_empty_tv);
            contentView = (ViewGroup) container.findViewById(com.obtara.easylive.appunion.R.id.el_personal_production_gallery_content);

            // The children of contentView are the photo image views themselves, and index i is
            // passed to onItemClick.
            for (int i = 0; i < contentView.getChildCount(); ++i) {
                photoViews[i] = (ImageView) contentView.getChildAt(i);

                final int finalI = i;
                photoViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view, finalI);
                    }
                });
            }
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUploadClick();
                }
            });

            // Decided once at construction from the userId set in createContentView.
            addButton.setVisibility(UserSession.isCurrentUser(userId) ? View.VISIBLE : View.GONE);

            // The section starts showing content; bindPhotos switches to the empty view when the
            // list is empty.
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }

        public void bindPhotos(List<PhotoInfo> photos) {
            if (EmptyUtils.isNotEmpty(photos)) {
                contentView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                int j = 0;
                for (; j < photos.size(); ++j) {
                    // Each photo's URL becomes its view's transition name, matching the shared
                    // element built in the gallery onItemClick.
                    ViewCompat.setTransitionName(photoViews[j], photos.get(j).url);
                    ImageManager.loadRoundedUrl(contentView.getContext(), photoViews[j], photos.get(j).url, 0,
                            SizeUtils.dip2px(3.0F), ImageManager.ImageType.ORIGINAL);
                }
                // Slots without a photo are cleared with resource 0 so a shorter list does not
                // leave old images behind.
                for (; j < photoViews.length; ++j) {
                    photoViews[j].setImageResource(0);
                }
            } else {
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (UserSession.isCurrentUser(userId)) {
                    emptyText.setText(com.obtara.easylive.appunion.R.string.el_personal_empty_content_gallery_my);
                    // On the user's own profile the empty view is moved up by 25dp with a negative
                    // top margin; the other branch resets it to 0, so switching between cases
                    // never keeps a stale margin.
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
                    lp.topMargin = LevelIconUtils.dp2px(getActivity(), -25.0F);
                    emptyView.setLayoutParams(lp);
                } else {
                    emptyText.setText(com.obtara.easylive.appunion.R.string.el_personal_empty_content_other);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
                    lp.topMargin = 0;
                    emptyView.setLayoutParams(lp);
                }
            }
        }
    }

}

/*
 * Builds a bottom popup sheet with three swipeable pages: skin sliders, face-shape sliders and a
 * horizontal filter strip. Saved strengths are read from preferences to position the sliders. Each
 * slider move or filter tap is forwarded to the owning fragment through BeautifyCallback, which
 * that fragment must implement. The pager adapter serves views built once in setupContent, and the
 * filter adapter keeps one selected index that the view holders read and set. Dismissing the sheet
 * drops the callback, so later slider or filter events reach no one.
 */
package com.obtara.easylive.live.publisher.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.songstudio.recording.camera.preview.PreviewFilterType;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.live.view.PureCircleView;
import com.obtara.easylive.model.live.PreviewFilterConfig;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.io.InputStream;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;

public class BeautifyActionSheet extends PopupWindow {
    /**
     * Type codes passed to setBeautyStrength and appended to the preference key; for example,
     * whiten reads the key "st_beautify_strength_new4". No type here uses the code 2.
     */
    public static int redden=1,smooth=3,whiten=4,enlargeEye=5,thinFace=6,shrinkJaw=7;
    /**
     * Implemented by the fragment that opens the sheet. onBeckoningStop is asked once, while the
     * sheet is built, for the filter to highlight, and the other two methods receive the user's
     * changes.
     */
    public interface BeautifyCallback{
        void setBeautyStrength(int beautyType,float value);
        PreviewFilterType onBeckoningStop();
        void setFilter(PreviewFilterType filter);
    }
    /**
     * Set from the fragment in the constructor and cleared on dismiss; every forwarding path
     * checks it for null first.
     */
    private BeautifyCallback listener;

    private View contentView;



    private  FilterAdapter filterAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The three prebuilt pages in tab order (skin, shape, filter). They live as long as the sheet
     * and are re-added by the pager rather than re-inflated.
     */
    private LinkedList<View> pageViews;
    /**
     * Serves views from pageViews instead of creating pages, so getCount and the three titles must
     * stay in step with the three views added in setupContent.
     */
    class BeautifyPagerAdapter extends PagerAdapter{
        String[] titles={"美颜","美型","滤镜"};
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view=pageViews.get(position);
            // A View can have only one parent, and addView throws otherwise, so a page still held
            // by an old container is detached before reuse.
            ViewParent parent=view.getParent();
            if(parent!=null){
                ((ViewGroup) parent).removeView(view);
            }
            container.addView(view);
            // Returning the view itself as the page key is what lets isViewFromObject compare by
            // identity.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page; the view stays in pageViews for the next instantiateItem.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }
    public BeautifyActionSheet(BaseFragment fragment) {
        // Content is inflated with no parent, so the root's layout parameters are dropped; the
        // window size from setupWindow and the minimum size from setupContent define the sheet
        // instead.
        super(fragment.getActivity().getLayoutInflater().inflate(R.layout.el_beautify_action_sheet_layout, null));
        // Throws ClassCastException unless the fragment implements BeautifyCallback. The listener
        // must be set before setupContent, which asks it for the current filter.
        listener=(BeautifyCallback)fragment;
                setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Nothing in the class assigns the listener again, so a dismissed sheet stays
                // disconnected even if it is shown again.
                listener=null;
            }
        });
        setupWindow();
        setupContent(fragment);
    }

    private void setupWindow(){
        // PopupWindow needs a background for outside taps and the back key to dismiss it on some
        // Android releases; an empty BitmapDrawable meets that without drawing anything.
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ScreenUtils.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.ActionSheetAnimation);
    }
    private   SeekBar whitenSeekBar,faceSeekBar,blusherSeekBar,bigEyeSeekBar,thinFaceSeekBar,smallFaceSeekBar;
    private void setupContent(BaseFragment fragment){
        contentView=getContentView();
        contentView.setMinimumWidth(ScreenUtils.getScreenWidth());
        contentView.setMinimumHeight(SizeUtils.dip2px(85.0f));

        viewPager=(ViewPager) contentView.findViewById(R.id.viewPager);
        tabLayout=(TabLayout) contentView.findViewById(R.id.tabLayout);
        pageViews=new LinkedList<>();

        LayoutInflater layoutInflater=LayoutInflater.from(fragment.getActivity());
        View beautyView=layoutInflater.inflate(R.layout.el_fragment_beautify_senseme,null);

        // Strengths come from preferences keyed by type code. Defaults apply when nothing is
        // stored: 0.4 for whiten, 0.55 for smooth and 0.4 for redden.
        float skinAlpha = PrefsUtil.getFloat("st_beautify_strength_new"+whiten, 0.4f);
        float faceAlpha = PrefsUtil.getFloat("st_beautify_strength_new" + smooth, 0.55f);
        // This local shadows the static redden code, so the type code is written as
        // BeautifyActionSheet.redden wherever it is meant.
        float redden = PrefsUtil.getFloat("st_beautify_strength_new" + BeautifyActionSheet.redden, 0.4f);
        whitenSeekBar=(SeekBar) beautyView.findViewById(R.id.progressbar_white);
        // Skin strengths map to progress at 100 steps per unit: 0.55 gives 55, and the cast
        // truncates, so 0.557 also gives 55. Progress is set before the listener is attached, so
        // restoring it sends no callback.
        whitenSeekBar.setProgress((int)(skinAlpha*100));
        whitenSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener!=null){
                    Log.d("kal2", "ST_BEAUTIFY_WHITEN_STRENGTH:"+progress);
                    // Converts back by the same scale, so progress 40 sends 0.4 for whiten. This
                    // also fires on programmatic changes, because fromUser is not checked.
                    listener.setBeautyStrength(whiten,(float) (progress/100.0));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        faceSeekBar=(SeekBar) beautyView.findViewById(R.id.progressbar_face);
        faceSeekBar.setProgress((int)(faceAlpha*100));
        faceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener!=null){
                    Log.d("kal2","ST_BEAUTIFY_SMOOTH_STRENGTH:"+progress);
                    listener.setBeautyStrength(smooth,(float) (progress/100.0));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        blusherSeekBar=(SeekBar) beautyView.findViewById(R.id.progressbar_blusher);
        blusherSeekBar.setProgress((int)(redden*100));
        blusherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener!=null){
                    Log.d("kal2", "ST_BEAUTIFY_REDDEN_STRENGTH:" + progress);
                    listener.setBeautyStrength(BeautifyActionSheet.redden, (float) (progress / 100.0));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        pageViews.add(beautyView);

        View buildView=layoutInflater.inflate(R.layout.el_fragment_body_senseme,null);
        // Shape strengths default to 0 when nothing is stored.
        float bigEyeAlpha = PrefsUtil.getFloat("st_beautify_strength_new"+enlargeEye, 0.0f);
        float thinFaceAlpha = PrefsUtil.getFloat("st_beautify_strength_new" + thinFace, 0.0f);
        float smallFaceAlpha = PrefsUtil.getFloat("st_beautify_strength_new" + shrinkJaw, 0.0f);

        bigEyeSeekBar=(SeekBar) buildView.findViewById(R.id.progressbar_bigEye);
        // Shape sliders use 300 steps per unit, so a stored 0.1 restores to progress 30.
        bigEyeSeekBar.setProgress((int)(bigEyeAlpha*300));
        bigEyeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener!=null){
                    Log.d("kal2", "ST_BEAUTIFY_ENLARGE_EYE_RATIO:" + progress);
                    // Divides by the same 300 used on restore: progress 30 sends 0.1 back, and
                    // progress 150 sends 0.5.
                    listener.setBeautyStrength(enlargeEye, (progress * 1.0f / 300));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        thinFaceSeekBar=(SeekBar) buildView.findViewById(R.id.progressbar_thinFace);
        thinFaceSeekBar.setProgress((int)(thinFaceAlpha*300));
        thinFaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener!=null){
                    Log.d("kal2","ST_BEAUTIFY_SHRINK_FACE_RATIO:"+progress);
                    listener.setBeautyStrength(thinFace,(progress*1.0f/300));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        smallFaceSeekBar=(SeekBar) buildView.findViewById(R.id.progressbar_smallFace);
        smallFaceSeekBar.setProgress((int)(smallFaceAlpha*300));
        smallFaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener!=null){
                    Log.d("kal2", "ST_BEAUTIFY_SHRINK_JAW_RATIO:" + progress);
                    listener.setBeautyStrength(shrinkJaw,(progress*1.0f/300));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        pageViews.add(buildView);

    /**********************Filter*****************************/
        View filterView=layoutInflater.inflate(R.layout.el_fragment_beautify_video_filter,null);
        RecyclerView recyclerView = (RecyclerView) filterView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        filterAdapter = new FilterAdapter();
        // The adapter's selection starts at index 0. It moves only if the fragment reports a
        // filter that is found in PreviewFilterConfig.
        if(listener!=null){
            PreviewFilterType filter=listener.onBeckoningStop();
            filterAdapter.selectFilter(filter);
        }
        recyclerView.setAdapter(filterAdapter);

        pageViews.add(filterView);

        BeautifyPagerAdapter pagerAdapter=new BeautifyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 logs the first tab's title, and every other position, the shape page
                // included, logs the filter tab's title.
                String sheetType="";
                if(position==0){
                    sheetType="美颜";
                }else {
                    sheetType="滤镜";
                }
                StatsUtils.onEventWithLabel(AppContextHolder.getContext().getApplicationContext(),"直播页_美颜按钮",sheetType);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Lists every filter from PreviewFilterConfig and highlights the one at selectedIndex; view
     * holders change that index when tapped.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        /**
         * Starts at 0, so the first filter is highlighted unless selectFilter or a tap changes it.
         */
        private int selectedIndex;

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.el_fragment_beautify_video_filter_item, null);
            return new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bind(position);
            // Both branches are needed so that a recycled holder drops the highlight it had at its
            // previous position.
            if (selectedIndex == position) {
                holder.setSelectedState(true);
            } else {
                holder.setSelectedState(false);
            }
        }

        @Override
        public int getItemCount() {
            return PreviewFilterConfig.getFilters().length;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            // Rebinds every item, because the old row must lose its highlight as well as the new
            // row gaining it.
            notifyDataSetChanged();
        }

        /**
         * Matches by reference against the filter array. Null leaves the selection unchanged, and
         * a filter not in the array resets it to 0.
         */
        public void selectFilter(PreviewFilterType filter){
            if(filter==null){
                return;
            }
            for (int i = 0; i < (PreviewFilterConfig.getFilters()).length; i++) {
                if(PreviewFilterConfig.getFilters()[i]==filter){
                    setSelectedIndex(i);
                    return;
                }
            }
            setSelectedIndex(0);
        }
    }

    /**
     * filterPosition is refreshed on every bind. The click listener, set once, reads it at click
     * time, so a recycled holder reports the filter it currently shows.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        PureCircleView selectedView;
        TextView nameText;
        int filterPosition;

        public FilterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight moves even after dismissal; only the stats event and setFilter
                    // depend on the listener.
                    filterAdapter.setSelectedIndex(filterPosition);
                    if(listener != null){
                        StatsUtils.onEventWithLabel(AppContextHolder.getContext(), "主播开播页_切换滤镜",PreviewFilterConfig.getFilters()[filterPosition].getName());
                        listener.setFilter(PreviewFilterConfig.getFilters()[filterPosition]);
                    }
                }
            });
            thumbImage = (ImageView)itemView.findViewById(R.id.imageview_filter_item);
            selectedView = (PureCircleView) itemView.findViewById(R.id.imageview_filter_item_selected_view);
            nameText = (TextView) itemView.findViewById(R.id.textview_filter_name);
        }

        public void bind(int position) {
            filterPosition = position;

            Context context = thumbImage.getContext();
            if (context != null) {
                InputStream iconStream = null;
                try {
                    // The icon path is taken from getFilterIcons at the same index as the filter,
                    // so that array must be at least as long as getFilters.
                    iconStream = context.getAssets().open(PreviewFilterConfig.getFilterIcons()[position]);
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(),
                            iconStream);
                    roundedBitmapDrawable.setCircular(true);
                    thumbImage.setImageDrawable(roundedBitmapDrawable);
                } catch (Exception e) {
                    Log.e("BeautifyActionSheet","onUpdateUI",e);
                } finally {
                    // closeQuietly accepts a null stream, which covers the case where open failed.
                    IOUtils.closeQuietly(iconStream);
                }
            }
            // Set outside the try so the name still shows when the icon fails.
            nameText.setText(PreviewFilterConfig.getFilters()[position].getName());
        }

        public void setSelectedState(boolean selected) {
            if (selected) {
                selectedView.setFillColor(ResourceUtils.getColor(R.color.el_base_red_text_color));
                nameText.setTextColor(ResourceUtils.getColor(R.color.el_base_red_text_color));

            } else {
                // The unselected state sets the circle fill to colour value 0 and dims the name
                // text.
                selectedView.setFillColor(0);
                nameText.setTextColor(ResourceUtils.getColor(R.color.el_white50));
            }
        }
    }

}

/*
 * Supplies a ViewPager with one prebuilt name label per camera preview filter. setFilterTypes
 * inflates all pages up front into views. instantiateItem and destroyItem only add and remove
 * those same views from the container. Because instantiateItem returns the view itself,
 * isViewFromObject compares by identity.
 */
package com.obtara.easylive.live.publisher.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.songstudio.recording.camera.preview.PreviewFilterType;
import com.obtara.easylive.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();
    private List<PreviewFilterType> filterTypes;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        view.setVisibility(View.VISIBLE);
        container.addView(view);
        return views.get(position);
    }

    /**
     * Returns null for any index outside 0..count-1 instead of throwing.
     */
    public View getViewAt(int index) {
        if (index >= 0 && index < views.size()) {
            return views.get(index);
        }
        return null;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // 首尾各多放一页（末项在前、首项在后），用于循环滑动
    public void setFilterTypes(PreviewFilterType[] filterTypes) {
        this.filterTypes = new ArrayList<>();
        this.filterTypes.addAll(Arrays.asList(filterTypes));
        views.clear();
        // With filters [A, B, C] the pages are [C, A, B, C, A], so getCount is 5 and the real
        // filters sit at 1 to 3. An empty array throws here, since index length-1 is -1, after
        // views has already been cleared.
        views.add(createFilterView(filterTypes[filterTypes.length - 1]));
        for (int i = 0; i < filterTypes.length; i++) {
            final View filterView = createFilterView(filterTypes[i]);
            views.add(filterView);
        }
        views.add(createFilterView(filterTypes[0]));
        notifyDataSetChanged();
    }

    @NonNull
    private View createFilterView(PreviewFilterType filterType) {
        // Inflated with no parent, so the layout root's layout_ attributes are dropped.
        View filterView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.el_video_filter_text, null);
        TextView nameView = (TextView) filterView.findViewById(R.id.name);
        nameView.setText(filterType.getName());
        return filterView;
    }
}

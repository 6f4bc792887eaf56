package com.obtara.easylive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.model.ActionItem;
import com.obtara.easylive.model.SimpleUserInfo;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.ui.refresh.RefreshMode;
import com.obtara.easylive.ui.widget.MyTitleBar;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.tortavio.live.R;
import com.tortavio.live.databinding.ElLiveRoomNobleItemBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The list, tab, title bar and binding rules the app's pages rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiFoundationTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A list of `rows` rows, 50px each, with a header. */
    private static class Rows extends BaseRecyclerAdapter {
        int rows;
        final List<String> bound = new ArrayList<>();

        Rows(Activity activity, int rows) {
            super(activity);
            this.rows = rows;
            setShowHeader(true);
            setShowFooter(true);
        }

        @Override
        public int getRefreshItemCount() {
            return rows;
        }

        @Override
        public RecyclerView.ViewHolder onRefreshCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onRefreshBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bound.add(isHeader(position) ? "header" : String.valueOf(getRealPosition(position)));
        }
    }

    private PullToRefreshView list(Rows adapter, int[] loads) {
        PullToRefreshView view = new PullToRefreshView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        view.setAdapter(adapter);
        view.setLoadMoreListener(() -> loads[0]++);
        activity.setContentView(view); // attached, so its posts run
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
        return view;
    }

    private static void scrollBy(PullToRefreshView view, int dy) {
        view.getRecyclerView().scrollBy(0, dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String footerText(PullToRefreshView view, Rows adapter) {
        RecyclerView.ViewHolder footer = view.findViewHolderAt(adapter.getItemCount() - 1);
        return ((TextView) footer.itemView).getText().toString();
    }

    /** Header at 0, data rows after it (getRealPosition takes the header off), footer last once there are rows. */
    @Test
    public void adapterPlacesHeaderRowsAndFooter() {
        Rows adapter = new Rows(activity, 0);
        assertEquals("no footer without rows", 1, adapter.getItemCount());
        adapter.rows = 3;
        assertEquals(5, adapter.getItemCount());
        assertEquals(BaseRecyclerAdapter.TYPE_HEADER, adapter.getItemViewType(0));
        assertEquals(BaseRecyclerAdapter.TYPE_ITEM, adapter.getItemViewType(3));
        assertEquals(BaseRecyclerAdapter.TYPE_FOOTER, adapter.getItemViewType(4));
        assertEquals(2, adapter.getRealPosition(3));

        list(adapter, new int[1]);
        assertEquals("the footer is bound by the adapter itself",
                java.util.Arrays.asList("header", "0", "1", "2"), adapter.bound);
    }

    /** The next page is asked for at the end only, once, while more pages exist; refreshing blocks it. */
    @Test
    public void loadMoreAtTheEndOnlyWhenTheAdapterAllowsIt() {
        Rows adapter = new Rows(activity, 30);
        int[] loads = new int[1];
        PullToRefreshView view = list(adapter, loads);

        scrollBy(view, 100);
        assertEquals("not at the end yet", 0, loads[0]);
        scrollBy(view, 10000);
        assertEquals(1, loads[0]);
        assertEquals(activity.getString(R.string.ptr_loading_more), footerText(view, adapter));
        scrollBy(view, -50);
        scrollBy(view, 50);
        assertEquals("no second ask while loading", 1, loads[0]);

        adapter.rows = 40;
        adapter.setHasMore(true);
        adapter.notifyDataSetChanged();
        view.setRefreshing(true);
        scrollBy(view, 100000);
        assertEquals("no page while refreshing", 1, loads[0]);
        view.setOnRefreshComplete();
        assertFalse(view.isRefreshing());
        scrollBy(view, -50);
        scrollBy(view, 50);
        assertEquals(2, loads[0]);

        adapter.setHasMore(false);
        scrollBy(view, -50);
        scrollBy(view, 50);
        assertEquals(2, loads[0]);
        assertEquals(activity.getString(R.string.ptr_no_more), footerText(view, adapter));
    }

    /** A pull on the list calls the refresh listener; setOnRefreshComplete ends it. With RefreshMode.NONE a pull does nothing. */
    @Test
    public void pullCallsTheRefreshListener() {
        AppDriver driver = new AppDriver();
        Activity page = driver.open(new Intent(driver.app(), Activity.class));
        PullToRefreshView view = new PullToRefreshView(page);
        view.setId(R.id.refresh_view);
        view.setLayoutManager(new LinearLayoutManager(page));
        view.setAdapter(new Rows(page, 3));
        int[] refreshes = new int[1];
        view.setOnRefreshListener(() -> refreshes[0]++);
        page.setContentView(view);
        driver.settle(1);

        driver.pullToRefresh(R.id.refresh_view);
        assertEquals(1, refreshes[0]);
        assertTrue(view.isRefreshing());
        view.setOnRefreshComplete();
        assertFalse(view.isRefreshing());

        view.setRefreshMode(RefreshMode.NONE);
        driver.pullToRefresh(R.id.refresh_view);
        assertEquals(1, refreshes[0]);
    }

    /** The empty view shows while the adapter has no data rows, even with its header shown. */
    @Test
    public void emptyViewFollowsTheDataRows() {
        Rows adapter = new Rows(activity, 0);
        PullToRefreshView view = list(adapter, new int[1]);
        View empty = new View(activity);
        view.setEmptyView(empty);
        assertEquals(View.VISIBLE, ((View) empty.getParent()).getVisibility());
        adapter.rows = 2;
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, ((View) empty.getParent()).getVisibility());
    }

    /** Clicking a tab unselects the old one, selects the new one; reselecting reports a reselect. */
    @Test
    public void tabSelectionCallsTheListener() {
        TabLayout tabs = new TabLayout(activity);
        for (String title : new String[] {"a", "b", "c"}) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        List<String> calls = new ArrayList<>();
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) { calls.add("selected " + tab.getPosition()); }
            public void onTabUnselected(TabLayout.Tab tab) { calls.add("unselected " + tab.getPosition()); }
            public void onTabReselected(TabLayout.Tab tab) { calls.add("reselected " + tab.getPosition()); }
        });
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(2).getTabView().performClick();
        tabs.getTabAt(2).getTabView().performClick();
        assertEquals(java.util.Arrays.asList("unselected 0", "selected 2", "reselected 2"), calls);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertTrue(tabs.getTabAt(2).getTabView().isSelected() && !tabs.getTabAt(0).getTabView().isSelected());
    }

    /** The title bar's left and right actions run their handlers. */
    @Test
    public void titleBarActionsFire() {
        MyTitleBar bar = new MyTitleBar(activity);
        List<String> clicks = new ArrayList<>();
        bar.setOnBackClickListener(v -> clicks.add("back"));
        bar.setSimpleMode("Title", new ActionItem("Save", v -> clicks.add("save")));
        bar.getLeftView().performClick();
        bar.getRightView().performClick();
        assertEquals(java.util.Arrays.asList("back", "save"), clicks);
    }

    /** A binding inflates its layout, writes the model's text and hands its click on. */
    @Test
    public void bindingSetsItsViewsFromTheModel() {
        ElLiveRoomNobleItemBinding binding = DataBindingUtil.inflate(activity.getLayoutInflater(),
                R.layout.el_live_room_noble_item, null, false);
        List<View> clicks = new ArrayList<>();
        binding.setInfo(new SimpleUserInfo("Nick"));
        binding.setListener(clicks::add);
        binding.executePendingBindings();
        assertEquals("Nick", binding.liveRoomNobleItemNickTv.getText().toString());
        binding.getRoot().performClick();
        assertEquals(1, clicks.size());
    }
}

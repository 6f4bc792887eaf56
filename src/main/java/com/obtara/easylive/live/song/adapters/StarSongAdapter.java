/*
 * Shows star names in rows of three below a header. setRows copies a list of name lists into the
 * adapter. Each row holder keeps the list it was last bound to, so tapping one of its three cells
 * opens the star list titled with that cell's name. View type 0 is the header, type 2 is a row,
 * and any other type goes to the base class. The header holder only looks up its three row layouts
 * and gets nothing bound in this adapter.
 */
package com.obtara.easylive.live.song.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.song.activitys.StarListActivity;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class StarSongAdapter extends BaseRecyclerAdapter {
    /**
     * Each inner list is one row and is shown only if it holds at least three names, since bind
     * reads indexes 0 to 2.
     */
    List<List<String>> rows = new ArrayList<>();

    public StarSongAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: // header
                View view = LayoutInflater.from(context).inflate(R.layout.el_activity_star_song_header, null);
                return new StarHeaderHolder(view);
            case 2: // star row
                return new StarRowHolder(LayoutInflater.from(context).inflate(R.layout.el_activity_star_song_item, null));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is left as inflated, and only data positions are mapped into rows.
        if (isHeaderPosition(position)) {
            return;
        }
        StarRowHolder rowHolder = (StarRowHolder) holder;
        int dataPosition = toDataPosition(position);
        List<String> names = this.rows.get(dataPosition);
        rowHolder.bind(names);
    }

    @Override
    public int getDataCount() {
        return rows == null ? 0 : rows.size();
    }

    public void setRows(List<List<String>> rows) {
        // A null argument keeps the current rows, while an empty list clears them.
        if (rows == null) {
            return;
        }
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    class StarHeaderHolder extends RecyclerView.ViewHolder {
        /**
         * Three slots for the header's row1 to row3 layouts, filled in the constructor.
         */
        LinearLayout[] rowLayouts = new LinearLayout[3];

        public StarHeaderHolder(View itemView) {
            super(itemView);
            rowLayouts[0] = (LinearLayout) itemView.findViewById(R.id.row1);
            rowLayouts[1] = (LinearLayout) itemView.findViewById(R.id.row2);
            rowLayouts[2] = (LinearLayout) itemView.findViewById(R.id.row3);
        }
    }

    class StarRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout[] categoryLayouts = new RelativeLayout[3];
        List<String> names;

        public StarRowHolder(View itemView) {
            super(itemView);
            categoryLayouts[0] = (RelativeLayout) itemView.findViewById(R.id.category1_parent);
            categoryLayouts[1] = (RelativeLayout) itemView.findViewById(R.id.category2_parent);
            categoryLayouts[2] = (RelativeLayout) itemView.findViewById(R.id.category3_parent);
            // All three cells share this holder as their listener, and onClick tells them apart by
            // view id.
            for (int i = 0; i < categoryLayouts.length; i++) {
                categoryLayouts[i].setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The name stays null only if the click comes from a view other than the three cells.
            String name = null;
            if (id == R.id.category1_parent) {
                name = names.get(0);
            } else if (id == R.id.category2_parent) {
                name = names.get(1);
            } else if (id == R.id.category3_parent) {
                name = names.get(2);
            }
            // The cell picks its name from the list saved by the last bind. For example, tapping
            // the second cell of row A, B, C passes B as the title; the integer and the flag are
            // passed on unchanged.
            StarListActivity.startWithTitle(context, 1, name, true);
        }

        private void bind(final List<String> names) {
            // A row with fewer than three names is skipped entirely, so a recycled holder keeps
            // the names and texts of the row it showed before.
            if (names == null || names.size() < 3) {
                return;
            }
            this.names = names;
            // Each text view is looked up inside its own cell layout on every bind.
            TextView nameText1 = (TextView) categoryLayouts[0].findViewById(R.id.content_text1);
            nameText1.setText(names.get(0));
            TextView nameText2 = (TextView) categoryLayouts[1].findViewById(R.id.content_text2);
            nameText2.setText(names.get(1));
            TextView nameText3 = (TextView) categoryLayouts[2].findViewById(R.id.content_text3);
            nameText3.setText(names.get(2));
        }
    }
}

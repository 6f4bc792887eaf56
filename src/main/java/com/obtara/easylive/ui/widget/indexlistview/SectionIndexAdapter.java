package com.obtara.easylive.ui.widget.indexlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and puts a section title row (sectionLayout, its title in sectionTitleId)
 * before each run of items with the same section name. The data list must be in the same order as
 * the wrapped adapter's rows. As a SectionIndexer it lets the list jump to a section.
 */
public class SectionIndexAdapter<T> extends BaseAdapter implements SectionIndexer {

    private final Context context;
    private final ListAdapter adapter;
    private final int sectionLayout;
    private final int sectionTitleId;
    private final SectionNameProvider<T> nameProvider;
    private final List<T> data;
    /**
     * One entry per list row: a data index, or -(section index + 1) for a section title row.
     */
    private final List<Integer> rows = new ArrayList<>();
    private final List<String> sections = new ArrayList<>();
    private final List<Integer> sectionRows = new ArrayList<>();

    public SectionIndexAdapter(Context context, ListAdapter adapter, int sectionLayout, int sectionTitleId,
                               SectionNameProvider<T> nameProvider, List<T> data) {
        this.context = context;
        this.adapter = adapter;
        this.sectionLayout = sectionLayout;
        this.sectionTitleId = sectionTitleId;
        this.nameProvider = nameProvider;
        this.data = data != null ? data : new ArrayList<T>();
        buildRows();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildRows();
                notifyDataSetInvalidated();
            }
        });
    }

    private void buildRows() {
        rows.clear();
        sections.clear();
        sectionRows.clear();
        String last = null;
        int count = Math.min(data.size(), adapter.getCount());
        for (int i = 0; i < count; i++) {
            String name = nameProvider.getSectionName(data.get(i));
            if (name == null) {
                name = "";
            }
            if (!name.equals(last)) {
                sections.add(name);
                sectionRows.add(rows.size());
                rows.add(-sections.size());
                last = name;
            }
            rows.add(i);
        }
    }

    private boolean isSectionRow(int position) {
        return rows.get(position) < 0;
    }

    /**
     * Index into the data of the row at a list position; a title row gives its section's first
     * item.
     */
    public int getDataPosition(int position) {
        if (position < 0 || position >= rows.size()) {
            return -1;
        }
        int row = rows.get(position);
        if (row >= 0) {
            return row;
        }
        return position + 1 < rows.size() ? rows.get(position + 1) : -1;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        if (isSectionRow(position)) {
            return sections.get(-rows.get(position) - 1);
        }
        return adapter.getItem(rows.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionRow(position)) {
            return adapter.getViewTypeCount();
        }
        return adapter.getItemViewType(rows.get(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionRow(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionRow(position)) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(sectionLayout, parent, false);
            TextView title = (TextView) view.findViewById(sectionTitleId);
            if (title != null) {
                title.setText(sections.get(-rows.get(position) - 1));
            }
            return view;
        }
        return adapter.getView(rows.get(position), convertView, parent);
    }

    @Override
    public Object[] getSections() {
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionRows.isEmpty()) {
            return 0;
        }
        int index = Math.max(0, Math.min(sectionIndex, sectionRows.size() - 1));
        return sectionRows.get(index);
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        for (int i = 0; i < sectionRows.size(); i++) {
            if (sectionRows.get(i) <= position) {
                section = i;
            } else {
                break;
            }
        }
        return section;
    }
}

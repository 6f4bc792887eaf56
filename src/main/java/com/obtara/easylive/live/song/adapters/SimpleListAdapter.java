/*
 * Backs a list view with a list of items and shows one title per row. Only ArtistAndTag items get
 * their name shown; an item of any other type is shown with empty text. Rows are recycled through
 * a TitleHolder kept in the view's tag.
 */
package com.obtara.easylive.live.song.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.ArtistAndTag;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.List;

public class SimpleListAdapter<T> extends BaseAdapter {
	public List<T> items = null;
	private Context context;

	public SimpleListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so the adapter can be created before any data
		// arrives.
		if (EmptyUtils.isEmpty(items))
			return 0;
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// A position past the end gives null instead of throwing; getView then skips setText, so a
		// recycled row keeps its earlier text.
		if (position < getCount())
			return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		TitleHolder holder = null;
		T item = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.el_simple_list_item, null);
			holder = new TitleHolder(convertView);
			// Keeping the holder in the tag lets a recycled row skip the id lookup on later calls.
			convertView.setTag(holder);
		} else {
			holder = (TitleHolder) convertView.getTag();
		}
		String text = "";
		if (item != null) {
			if(item instanceof ArtistAndTag){
				text = ((ArtistAndTag)item).getName();
			}
			holder.titleText.setText(text);
		}
		return convertView;
	}

	public class TitleHolder {

		public final TextView titleText;

		TitleHolder(View view) {
			titleText = (TextView) view.findViewById(R.id.title);
		}
	}
}

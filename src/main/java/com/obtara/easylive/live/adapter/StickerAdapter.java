/*
 * Lists StickerItem entries, each with an icon, a name and an audio-effect marker. The base class
 * asks getDataCount for the size and passes positions to onBindItemViewHolder, which maps them
 * through getPosition before the holder binds that index. The holder keeps the index, so its click
 * handler can hand the same sticker and position to the registered listener.
 */
package com.obtara.easylive.live.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.ui.widget.sticker.StickerItem;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.List;

public class StickerAdapter extends BaseRecyclerAdapter {

	public StickerAdapter(Activity context){
		super(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.el_paster_item,null);
		return new StickerViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The base class's getPosition turns the adapter position into the list index that is
		// bound and later reported on click.
		int realPosition = getPosition(position);
		StickerViewHolder viewHolder = (StickerViewHolder) holder;
		viewHolder.bindSticker(realPosition);
	}

	@Override
	public int getDataCount() {
		// A null or empty list gives 0 items.
		return EmptyUtils.isNotEmpty(stickers) ? stickers.size() : 0;
	}

	class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ImageView iconView;
		private ImageView audioEffectView;
		private TextView nameView;
		/**
		 * The index last bound; onClick reads it, so it names the sticker this row currently
		 * shows.
		 */
		private int position;

		public StickerViewHolder(View itemView) {
			super(itemView);
			this.iconView = (ImageView)itemView.findViewById(R.id.paster_item_iv);
			this.audioEffectView = (ImageView) itemView.findViewById(R.id.paster_item_audio_effect_iv);
			this.nameView = (TextView)itemView.findViewById(R.id.paster_item_tv);
			itemView.setOnClickListener(this);
		}

		private void bindSticker(int position){
			this.position = position;
			StickerItem sticker = stickers.get(position);
			// A null entry leaves the row's views showing whatever they held before.
			if(sticker == null){
				return;
			}
			ImageManager.loadTransparent(context, iconView, sticker.iconUrl);
			nameView.setText(sticker.name);
			audioEffectView.setVisibility(sticker.isAudioEffect() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			// With no listener set, taps do nothing.
			if (itemClickListener != null) {
				itemClickListener.onItemClick(StickerAdapter.this, v, stickers.get(position), position);
			}
		}
	}

	/**
	 * Stores the list by reference and does not notify, so the caller must refresh the adapter
	 * after setting it.
	 */
	public void setStickers(List<StickerItem> stickers) {
		this.stickers = stickers;
	}

	private List<StickerItem> stickers;
	protected StickerClickListener itemClickListener;

	public void setItemClickListener(@Nullable StickerClickListener listener) {
		itemClickListener = listener;
	}

	public interface StickerClickListener {
		void onItemClick(BaseRecyclerAdapter adapter, View view, Object model, int position);
	}
}

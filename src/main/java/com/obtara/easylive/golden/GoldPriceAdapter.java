/*
 * Shows the user's coin balance as a full-width header above a grid of coin prices, and keeps one
 * price marked as selected. setBalance and setPrices store the data and redraw the whole list. The
 * base adapter's header helpers route each position either to the balance holder or to a price
 * holder with a mapped index. Tapping a price clears the clicked flag on every price in the list,
 * marks the tapped one, redraws, and then passes that price to the registered listener.
 */
package com.obtara.easylive.golden;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.model.GoldPrice;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.List;

public class GoldPriceAdapter extends BaseRecyclerAdapter {
	private List<GoldPrice> prices;
	private int balance;
	private OnPriceClickListener clickListener;

	public GoldPriceAdapter(Activity pageContext) {
		super(pageContext);
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 0:
				View view = LayoutInflater.from(context).inflate(R.layout.el_personal_gold_headview, null);
				return new BalanceViewHolder(view);
			case 2:
				view = LayoutInflater.from(context).inflate(R.layout.el_item_gold, null);
				return new PriceViewHolder(view);
			default:
				break;
		}
		return null;
	}

	@Override
	public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Non-header positions are shifted by getRealPosition, so the header does not consume an
		// index in prices.
		if (isHeader(position)) {
			((BalanceViewHolder) holder).showBalance(balance);
		} else {
			((PriceViewHolder) holder).bind(prices.get(getRealPosition(position)));
		}
	}

	public void setPrices(List<GoldPrice> prices) {
		this.prices = prices;
		notifyDataSetChanged();
	}

	public void setBalance(int balance) {
		this.balance = balance;
		notifyDataSetChanged();
	}

	@Override
	public int getContentItemCount() {
		// A null or empty list reports zero content items, so only the header, if enabled, is
		// drawn.
		return EmptyUtils.isNotEmpty(prices) ? prices.size() : 0;
	}

	public void setOnPriceClickListener(OnPriceClickListener listener) {
		this.clickListener = listener;
	}

	public interface OnPriceClickListener {
		void onPriceClick(GoldPrice price);
	}

	class BalanceViewHolder extends RecyclerView.ViewHolder {
		private TextView balanceTv;

		public BalanceViewHolder(View itemView) {
			super(itemView);
			balanceTv = (TextView) itemView.findViewById(R.id.personal_gold_account_tv);
		}

		public void showBalance(int balance) {
			balanceTv.setText(String.valueOf(balance));
		}
	}

	class PriceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private GoldPrice price;
		private TextView coinTv;
		private TextView extraTv;
		private View itemView;

		public PriceViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			coinTv = (TextView) itemView.findViewById(R.id.item_elgold_tv);
			extraTv = (TextView) itemView.findViewById(R.id.item_elgold_extra_tv);
			this.itemView.setOnClickListener(this);
		}

		private void bind(GoldPrice goldPrice) {
			price = goldPrice;
			coinTv.setText(goldPrice.getCoin_showtip());
			// Holders are recycled, so the award tag must be hidden again with GONE when a price
			// has no award, or a previous item's text would show.
			if (CommonUtil.isNotEmpty(goldPrice.getAward())) {
				extraTv.setText(goldPrice.getAward());
				extraTv.setVisibility(View.VISIBLE);
				extraTv.setBackgroundResource(goldPrice.isClicked() ? R.drawable.el_corner_gold_extra_selected
						: R.drawable.el_corner_gold_extra_common);
			} else {
				extraTv.setVisibility(View.GONE);
			}
			// The cell background follows the clicked flag, which onClick and the dialog's dismiss
			// listener change before redrawing.
			itemView.setBackgroundResource(goldPrice.isClicked() ? R.drawable.el_corner_gold_selected
					: R.drawable.el_corner_gold_common);
		}

		@Override
		public void onClick(View v) {
			for (GoldPrice goldPrice : prices) {
				goldPrice.setClicked(false);
			}
			price.setClicked(true);
			notifyDataSetChanged();
			if (clickListener != null) {
				clickListener.onPriceClick(price);
			}
		}
	}
}

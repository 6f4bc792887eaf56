/*
 * Shows gift and bag-gift cells in a RecyclerView and reports taps through GiftClickListener.
 * Regular gifts of type 0 can show a free-gift countdown. The countdown is driven by a 4096
 * message loop in GiftCountdownHandler that reads the remaining value from a ViewStateProvider. It
 * redraws only the price text of selectedHolder, the one bound holder currently showing a type 0
 * gift. The adapter-wide position and type are set through chained setters and passed back with
 * each click.
 */
package com.obtara.easylive.live.receiver.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.receiver.view.ViewStateProvider;
import com.obtara.easylive.model.BagLiveGift;
import com.obtara.easylive.model.LiveGift;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.SizeUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class GiftListAdapter extends BaseRecyclerAdapter {
	private static final int itemMargin = SizeUtils.dip2px(16.0F);
	private List<? extends LiveGift> gifts;
	/**
	 * Set by the caller and passed unchanged with every click, not taken from the tapped cell.
	 */
	private int position;
	private int type;

	/**
	 * The holder whose price text receives countdown updates; it is null when no bound holder
	 * shows a type 0 gift.
	 */
	private GiftViewHolder selectedHolder;
	private GiftCountdownHandler countdownHandler;
	/**
	 * Holds the adapter weakly. Nothing is done without a countdown source, so setCountdownSource
	 * must be called before ticks matter.
	 */
	public static class GiftCountdownHandler extends Handler {
		WeakReference<GiftListAdapter> adapterRef;

		public GiftCountdownHandler(GiftListAdapter adapter) {
			adapterRef = new WeakReference<>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			if (adapterRef == null) {
				return;
			}

			GiftListAdapter adapter = adapterRef.get();
			if (adapter == null) {
				return;
			}

			ViewStateProvider countdownSource = adapter.countdownSource;
			if (countdownSource == null) {
				return;
			}

			// 4096: countdown tick
			if (msg.what == 4096) {
				// Removing queued 4096 messages first collapses ticks from several binds into one
				// chain that repeats every second.
				removeMessages(4096);
				adapter.updateCountdownText(countdownSource.getMode());

				// Once the source reports ready, the price has already been redrawn and no further
				// tick is queued.
				if (countdownSource.isReady()) {
					//countdown is ready
					return;
				}

				//schedule next update
				Message message = obtainMessage();
				message.what = 4096;
				sendMessageDelayed(message, 1000L);
			}
			super.handleMessage(msg);
		}
	}

	public GiftListAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * A handler is created only when enableCountdownTimer is true; startCountdown and
	 * stopCountdown need that handler to exist.
	 */
	public void setGifts(List<? extends LiveGift> gifts, boolean enableCountdownTimer) {
		this.gifts = gifts;
		if (enableCountdownTimer) {
			countdownHandler = new GiftCountdownHandler(this);
		}

		notifyDataSetChanged();
	}

	public void startCountdown() {
		countdownHandler.sendEmptyMessage(4096);
	}

	public void stopCountdown() {
		countdownHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// Only view type 2 gets a gift cell; other types fall back to the base adapter, whereas
		// onBindItemViewHolder casts every holder it gets to GiftViewHolder.
		if (viewType != 2) {
			return super.onCreateViewHolder(parent, viewType);
		}

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.el_room_gift_item_new, null);
		final GiftViewHolder holder = new GiftViewHolder(view);
		return holder;
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		GiftViewHolder giftViewHolder = (GiftViewHolder) holder;
		LiveGift gift = gifts.get(position);
		if (gift instanceof BagLiveGift) {
			giftViewHolder.bindBag((BagLiveGift) gift);
		} else {
			giftViewHolder.bind(gift);
		}
	}

	@Override
	public int getDataCount() {
		return gifts.size();
	}

	public GiftListAdapter setPosition(int position) {
		this.position = position;
		return this;
	}

	public GiftListAdapter setType(int type) {
		this.type = type;
		return this;
	}

	private class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public final ImageView giftImage;
		public final ImageView comboIcon;
		public final TextView nameText;
		public final TextView priceText;
		private View itemView;
		private LiveGift gift;

		public GiftViewHolder(View itemView) {
			super(itemView);
			giftImage = (ImageView) itemView.findViewById(R.id.image_tip);
			comboIcon = (ImageView) itemView.findViewById(R.id.iscombo);
			nameText = (TextView) itemView.findViewById(R.id.gifttype);
			priceText = (TextView) itemView.findViewById(R.id.count);
			this.itemView = itemView;
			itemView.setOnClickListener(this);
		}

		public void bind(LiveGift gift) {
			this.gift = gift;
			giftImage.clearAnimation();
			ImageManager.loadImage(AppContextHolder.getContext(), giftImage, gift.getImgurl());
			nameText.setText(gift.getName());
			String priceTxt = giftImage.getContext().getString(R.string.gift_price, gift.getCoins());
			// countdownSource must be set before a type 0 gift is bound while the countdown
			// handler exists, because isReady() is called once the handler check passes.
			if (gift.getType() == 0) {
				if (countdownHandler != null && !countdownSource.isReady()) { //送礼倒计时
					priceTxt = getCountdownText();

					Message message = new Message();
					message.what = 4096;
					countdownHandler.sendMessage(message);
				}

				// The most recently bound type 0 gift becomes the countdown target.
				selectedHolder = this;
			} else if (selectedHolder == this) {
				selectedHolder = null;
			}
			priceText.setText(priceTxt);
			comboIcon.setImageResource(R.drawable.el_live_gift_comb_icon);
			comboIcon.setVisibility(gift.getIscombo() == 1 ? View.VISIBLE : View.GONE);
			// 0 clears the background
			itemView.setBackgroundResource(gift.isClicked() ? R.drawable.el_button_round_gray : 0);

			playClickAnimation(this.gift, giftImage);
		}

		//礼物角标，振动动画
		void bindBag(BagLiveGift gift) {
			this.gift = gift;
			// Bag gifts never show a countdown, so a reused holder gives up the countdown target.
			if (selectedHolder == this) {
				selectedHolder = null;
			}
			giftImage.clearAnimation();
			ImageManager.loadImage(AppContextHolder.getContext(), giftImage, gift.getImgurl());
			nameText.setText(gift.getName());
			// Bag cells show how many of the gift are held instead of a price, and use the hint
			// badge in place of the combo badge.
			priceText.setText(String.valueOf(gift.getGiftnum()));

			comboIcon.setImageResource(R.drawable.el_bag_gift_ishint);
			comboIcon.setVisibility(gift.getIshint() == 1 ? View.VISIBLE : View.GONE);

			itemView.setBackgroundResource(gift.isClicked() ? R.drawable.el_button_round_gray : 0);
			playClickAnimation(this.gift, giftImage);
		}

        /**
         * 监听礼物点击事件
         */
        @Override
        public void onClick(View view) {
			if (clickListener != null) {
				clickListener.onGiftClick(GiftListAdapter.this, view, gift, type, position);
			}
		}

		/**
		 * A clicked gift pulses between 100% and 110% about its center, 500 ms each way, until
		 * bind clears the animation; unclicked gifts are left still.
		 */
		void playClickAnimation(LiveGift gift, ImageView giftImage) {
			if (gift.isClicked()) {
				ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(500L);
				animation.setRepeatCount(Animation.INFINITE);
				animation.setRepeatMode(Animation.REVERSE);
				animation.setFillAfter(false);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());

				giftImage.startAnimation(animation);
			}
		}
	}

	private ViewStateProvider countdownSource;
	public GiftListAdapter setCountdownSource(ViewStateProvider source) {
		countdownSource = source;
		return this;
	}

	/**
	 * The value comes from getMode(), divided by 1000 for display; for example, 15000 not yet
	 * ready shows 15. A value of 0 or below, or a ready source, shows a price of 0.
	 */
	private void updateCountdownText(int message) {
		if (selectedHolder == null) {
			return;
		}

		String text;
		if (message > 0) {
			if (countdownSource == null || !countdownSource.isReady()) {
				text = context.getString(R.string.free_gift_countdown, message / 1000);
			} else {
				text = context.getString(R.string.gift_price, 0);
			}
		} else {
			//countdown is over
			text = context.getString(R.string.gift_price, 0);
		}
		selectedHolder.priceText.setText(text);
	}

	private String getCountdownText() {
			return context.getString(R.string.free_gift_countdown, countdownSource.getMode() / 1000);
	}

	private GiftClickListener clickListener;
	public GiftListAdapter setClickListener(GiftClickListener listener) {
		clickListener = listener;
		return this;
	}

	public static interface GiftClickListener {
		void onGiftClick(BaseRecyclerAdapter adapter, View view, LiveGift gift, int type, int position);
	}
}

/*
 * Screen where the user buys coins. It loads the price list and the accepted payment types, shows
 * them in a three-column grid under a balance header, and refreshes the balance on every resume.
 * Tapping a price records it in selectedPrice. Depending on server config, it then either orders
 * directly with the MI order type or opens a reusable dialog of payment types, whose rows lead to
 * payWith. Success can arrive three ways: payResultListener, a local broadcast, or PayHandler
 * message 1. Each calls onPaySuccess before clearAward, and both read the shared selectedPrice.
 */
package com.obtara.easylive.golden;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.golden.bean.PayTypeInfo;
import com.obtara.easylive.golden.bean.PayTypeItem;
import com.obtara.easylive.golden.adapter.PayTypeAdapter;
import com.obtara.easylive.golden.pay.OrderUtil;
import com.obtara.easylive.golden.pay.PayDialogHelper;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.GoldCoinPriceAndPayType;
import com.obtara.easylive.model.GoldPrice;
import com.obtara.easylive.model.PaymentInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.GridSpacingDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalGoldActivity extends EasyliveActivity implements View.OnClickListener {
	private static final String TAG = PersonalGoldActivity.class.getSimpleName();
	private PullToRefreshView refreshView;
	private GoldPriceAdapter goldAdapter;
	private List<PayTypeInfo> payTypes;

	private RecyclerView payRecyclerView;
	private Dialog payDialog;
	private TextView elGoldTv;
	private TextView rmbGoldTv;
	private GoldPrice selectedPrice;

	/**
	 * onPaySuccess must run before clearAward because it checks the award to choose between the
	 * first-purchase tip and the plain toast; failures do nothing here.
	 */
	private PayResultListener payResultListener = new PayResultListener() {
		@Override
		public void onPayResult(boolean isSuccess, String msg) {
			if (isSuccess) {
				onPaySuccess();
				clearAward();
			}
		}
	};
	private BroadcastReceiver payReceiver;
	/**
	 * PayHandler holds this activity only through a WeakReference, so queued messages do not keep
	 * a destroyed screen alive.
	 */
	private PayHandler payHandler = new PayHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.el_personal_gold_activity, true);
		getTitleBar().setSimpleMode(getString(R.string.personal_page_my_gold));
		// Registered once here and unregistered in onDestroy; the null check in
		// registerPayReceiver stops a second registration.
		registerPayReceiver();
		goldAdapter = new GoldPriceAdapter(this);
		goldAdapter.setOnPriceClickListener(new GoldPriceAdapter.OnPriceClickListener() {
			@Override
			public void onPriceClick(GoldPrice price) {
				if(GlobalConfigManager.getInstance().getServerConfig().enablexiaomipay()) {
					payWithXiaomi(price);
				}else {
					showPayDialog(price);
				}
			}
		});
		goldAdapter.setHeaderEnabled(true);
		refreshView = (PullToRefreshView) findViewById(R.id.gold_refresh_view);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		// The header takes all 3 spans and each price takes 1, so the balance row stands alone and
		// prices fill three per row beneath it.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// the header row spans the whole grid
				return goldAdapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
			}
		});
		refreshView.setLayoutManager(layoutManager);
		refreshView.setItemDecoration(new GridSpacingDecoration(layoutManager.getSpanCount(), SizeUtils.dip2px(10f), true, true));
		refreshView.setSwipeEnable(false);
		refreshView.setAdapter(goldAdapter);
		TextView tipTv = (TextView) findViewById(R.id.el_personal_gold_tip);
		setTipText(tipTv);
		TextView copyBtn = (TextView) findViewById(R.id.el_personal_gold_tip_copy_btn);
		copyBtn.setOnClickListener(this);
		loadPriceList();
	}

	private void loadPriceList(){
		ApiClient.getInstance().getPaymentApi().getGoldCoinPrice(this, new ApiResponseListener<GoldCoinPriceAndPayType>() {
			@Override
			public void handleResult(GoldCoinPriceAndPayType price, VolleyError error) {
				// On a failed request the result is null and the previous prices and payTypes are
				// kept.
				if (EmptyUtils.isNotNull(price)) {
					goldAdapter.setPrices(price.pricelist);
					payTypes = price.payentries;
				}
			}
		}.enableErrorToast());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up coins added while another screen was in front.
		refreshBalance();
	}

	private void payWithXiaomi(GoldPrice goldPrice) {
		selectedPrice = goldPrice;
		Map<String, String> map = new HashMap<>();
		map.put("type", goldPrice.getMoney_showtip());
		StatsUtils.onEventWithMap(this, "我的星币_各个充值额度", map);
		Logger.log(TAG, "我的星币_各个充值额度:" + goldPrice.getMoney_showtip());
		payWith("小米", OrderUtil.OrderType.MI);
	}


	private void showPayDialog(GoldPrice price) {
		selectedPrice = price;
		Map<String, String> map = new HashMap<>();
		map.put("type", price.getMoney_showtip());
		StatsUtils.onEventWithMap(this, "我的星币_各个充值额度", map);
		Logger.log(TAG, "我的星币_各个充值额度:" + price.getMoney_showtip());

		// The dialog is built once and reused, so the pay type rows reflect payTypes as they were
		// at the first tap; only the amount texts are updated on later shows.
		if (payDialog == null) {
			View view = getLayoutInflater().inflate(R.layout.el_dialog_pay, null);
			payRecyclerView = (RecyclerView) view.findViewById(R.id.gold_dialog_pay_recy);
			payRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
			DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
			dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.el_pay_1px_height_divider));
			payRecyclerView.addItemDecoration(dividerItemDecoration);
			ArrayList<PayTypeItem> payTypeList = new ArrayList<>(3);
			for (PayTypeInfo payType : payTypes) {
				if (payType != null) {
					// Only id 9000 (WEIXIN) and 8001 (ALIPAY_EXPRESS) become rows; entries with
					// any other id, and null entries, are skipped.
					switch (payType.id) {
						case 9000:
							payTypeList.add(new PayTypeItem(OrderUtil.OrderType.WEIXIN, payType));
							break;
						case 8001:
							payTypeList.add(new PayTypeItem(OrderUtil.OrderType.ALIPAY_EXPRESS, payType));
							break;
					}
				}
			}
			// This activity is the row click listener; onClick expects the clicked view's tag to
			// hold an OrderType.
			PayTypeAdapter adapter = new PayTypeAdapter(this, payTypeList, this);
			payRecyclerView.setAdapter(adapter);
			View close = view.findViewById(R.id.gold_dialog_close_iv);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPayDialog();
				}
			});
			payDialog = DialogUtils.createDialog(this, view);
			elGoldTv = (TextView) view.findViewById(R.id.gold_dialog_el_gold);
			rmbGoldTv = (TextView) view.findViewById(R.id.gold_dialog_rmb_gold);
			// Closing the dialog, including the dismiss done by payWith, removes the highlight
			// from the chosen price and redraws the grid.
			payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (selectedPrice != null) {
						selectedPrice.setClicked(false);
						goldAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		// Set on each show because the dialog instance is shared across different prices.
		elGoldTv.setText(getString(R.string.personal_gold_dialog_el, price.getGoldcoin()));
		rmbGoldTv.setText(String.valueOf(price.getMoney()));
		payDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.el_personal_gold_tip_copy_btn) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb != null) {
				cmb.setText("示例客服");
				ToastUtil.showShortToast(R.string.copy_personal_gold_tip);
			}
		} else {
			// A missing tag makes the enum switch throw NullPointerException and a tag of another
			// type throws ClassCastException; both are caught and logged, and enum values other
			// than the two cases are ignored.
			try {
				OrderUtil.OrderType type = (OrderUtil.OrderType) v.getTag();
				switch (type) {
					case WEIXIN:
						payWith("微信", OrderUtil.OrderType.WEIXIN);
						break;
					case ALIPAY_EXPRESS:
						payWith("支付宝", OrderUtil.OrderType.ALIPAY_EXPRESS);
						break;
				}
			} catch (Exception e) {
				Logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requires selectedPrice to be set by a price tap first; only its goldcoin amount is sent as
	 * the order parameter, and the handler and listener receive the results.
	 */
	private void payWith(String typeDes, OrderUtil.OrderType orderType) {
		Logger.log(TAG, typeDes);
		onEventPay(typeDes);
		dismissPayDialog();
		Map<String, String> params = new HashMap<>();
		params.put("goldcoin", String.valueOf(selectedPrice.getGoldcoin()));
		OrderUtil.requestOrder(this,
				payHandler, orderType, params, payResultListener);
	}

	private void onEventPay(String typeDes) {
		Map<String, String> map = new HashMap<>();
		map.put("type", typeDes);
		StatsUtils.onEventWithMap(this, "我的星币_充值渠道", map);
	}


	private void dismissPayDialog() {
		if (payDialog != null
				&& payDialog.isShowing()) {
			payDialog.dismiss();
		}
	}

	public void refreshBalance() {
		ApiClient.getInstance()
				.getPaymentApi()
				.getPaymentInfo(this, new ApiResponseListener<PaymentInfo>() {
					@Override
					public void handleResult(PaymentInfo paymentInfo, VolleyError e) {
						// On error paymentInfo is null and the shown balance is left unchanged; on
						// success the new coin count is also broadcast with the current user id.
						if (paymentInfo != null) {
							goldAdapter.setBalance(paymentInfo.getCoins());
							LocalBroadcastUtils.sendGoldUpdate(UserSession.getUserInfo().getUserId(), paymentInfo.getCoins());
						}
					}
				}.enableErrorToast());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterPayReceiver();
	}

	private void registerPayReceiver() {
		// The receiver checks the same action string again before acting.
		IntentFilter filter = new IntentFilter("com.obtara.easylive.broadcastweixin_pay_success");
		if (this.payReceiver == null) {
			this.payReceiver = new PayReceiver();
			LocalBroadcastUtils.registerReceiver(this.payReceiver, filter);
		}
	}

	private void unregisterPayReceiver() {
		LocalBroadcastUtils.unregisterReceiver(this.payReceiver);
	}

	class PayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.obtara.easylive.broadcastweixin_pay_success".equals(intent.getAction())) {
				onPaySuccess();
				clearAward();
			}
		}
	}

	private void onPaySuccess() {
		// With no selected price there is nothing to report, for example when a success broadcast
		// arrives before any tap.
		if (selectedPrice == null) {
			return;
		}
		// A non-empty award shows a tip dialog with the award coin count; otherwise a short toast
		// is shown.
		if (CommonUtil.isNotEmpty(selectedPrice.getAward())) {
			DialogUtils.showTipDialog(this, getString(R.string.first_pay_succ_tip, selectedPrice.getAwardcoin()));
		} else {
			ToastUtil.showShortToast(R.string.pay_succ_tip);
		}
	}

	private void clearAward() {
		if (selectedPrice == null) {
			return;
		}
		// Emptying the award means a later success on the same price shows the plain toast, and
		// the grid cell hides its award tag when rebound.
		selectedPrice.setAward("");
	}

	static class PayHandler extends Handler {

		WeakReference<PersonalGoldActivity> activityRef;

		PayHandler(PersonalGoldActivity context) {
			this.activityRef = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity is gone or no longer valid are dropped.
			if (activityRef == null) {
				return;
			}
			PersonalGoldActivity activity = activityRef.get();
			if (!ActivityUtils.isActivityValid(activity)) {
				return;
			}

			switch (msg.what) {
				// Message 41012 passes its obj, as a string, to PayDialogHelper.startPay together
				// with this handler; a null obj is ignored.
				case 41012:
					if (msg.obj != null) {
						PayDialogHelper.startPay(activity, this,
								msg.obj.toString());
					}
					break;
				case 1:
					// Only this success path refreshes the balance at once; the other two paths
					// rely on the next onResume.
					boolean success = PayDialogHelper.handlePayResult(activity, msg);
					if (success) {
						activity.onPaySuccess();
						activity.clearAward();
						activity.refreshBalance();
					}
					break;
				default:
					break;
			}
		}
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, PersonalGoldActivity.class));
	}

	private void setTipText(TextView tipTv) {
		SpannableStringBuilder spannableString = new SpannableStringBuilder();
		spannableString.append(getString(R.string.personal_gold_tip));
		// The color span covers characters from index 15 to the end of the tip string.
		spannableString.setSpan(new ForegroundColorSpan(AppContextHolder.getContext().getResources().getColor(R.color.el_cash_record_status_2)), 15, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipTv.setText(spannableString);
	}
}

/*
 * Shows a grid dialog of share channels and routes the user's pick either to a caller-supplied
 * ShareListener or to ShareManager.start. Each show method stores the activity and its inputs in
 * fields. It then builds a channel list: the base five, optionally with DeleteVideoShareChannel
 * appended and TortavioShareChannel put first. createDialog inflates the layout, fills the
 * GridView through ShareAdapter and shows the dialog. A cell click dismisses the dialog before
 * dispatching, and every dismissal runs ShareUtils.onShareDialogDismissed through the dismiss
 * listener.
 */
package com.obtara.easylive.social.share.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obtara.easylive.HXShareType;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.social.share.TortavioShareChannel;
import com.obtara.easylive.social.share.DeleteVideoShareChannel;
import com.obtara.easylive.social.share.QqShareChannel;
import com.obtara.easylive.social.share.QzoneShareChannel;
import com.obtara.easylive.social.share.ShareChannel;
import com.obtara.easylive.social.share.ShareManager;
import com.obtara.easylive.social.share.SinaWeiboShareChannel;
import com.obtara.easylive.social.share.WeixinShareChannel;
import com.obtara.easylive.social.share.WeixinSnsShareChannel;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog implements View.OnClickListener {
	private Dialog dialog;
	private Activity activity;
	/**
	 * Share arguments forwarded to ShareManager.start; only show sets them, so the listener
	 * variants leave whatever an earlier show stored.
	 */
	private Bundle params;
	private Bundle extras;
	private ShareManager.ShareCallback callback;
	/**
	 * When non-null, a cell click reports the chosen share type here instead of starting
	 * ShareManager.
	 */
	private ShareListener listener;

	/**
	 * The activity given here is replaced by the one passed to whichever show method runs.
	 */
	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * useTortavio false yields five cells; true yields six, with TortavioShareChannel first.
	 */
	public void show(Activity act, Bundle param, Bundle extra, boolean useTortavio, ShareManager.ShareCallback callback) {
		activity = act;
		params = param;
		extras = extra;
		this.callback = callback;

		List<ShareChannel> channels;
		if (useTortavio) {
			channels = buildShareList(act);
		} else {
			channels = buildBaseList(act);
		}
		dialog = createDialog(act, channels);
	}

	public void showWithListener(Activity act, boolean useTortavio, ShareListener listener) {
		activity = act;
		this.listener = listener;

		List<ShareChannel> channels;
		if (useTortavio) {
			channels = buildShareList(act);
		} else {
			channels = buildBaseList(act);
		}
		dialog = createDialog(act, channels);
	}

	/**
	 * Picks one of four lists. Both flags false gives five cells. useAdvancedOptions alone adds
	 * DeleteVideoShareChannel as the sixth. Both flags give seven, with TortavioShareChannel
	 * first.
	 */
	public void showWithListenerAndOptions(Activity act, boolean useTortavio, boolean useAdvancedOptions, ShareListener listener) {
		activity = act;
		this.listener = listener;
		List<ShareChannel> channels;
		if (useTortavio) {
			channels = useAdvancedOptions ? buildExtendedList(act) : buildShareList(act);
		} else {
			channels = useAdvancedOptions ? buildExtendedBaseList(act) : buildBaseList(act);
		}
		dialog = createDialog(act, channels);
	}

	/**
	 * The dialog is shown here and returned so the show methods can store it; onClick and cell
	 * clicks dismiss it through that field.
	 */
	private Dialog createDialog(Activity activity, List<ShareChannel> channels) {
		View view = LayoutInflater.from(activity).inflate(R.layout.el_activity_share, null);
		GridView svShare = (GridView) view.findViewById(R.id.share_gridview);
		svShare.setAdapter(new ShareAdapter(activity, channels));

		// Only the close button uses this class as its click listener, so onClick handles that
		// button alone.
		view.findViewById(R.id.close_button).setOnClickListener(this);
		Dialog dialog = DialogUtils.createDialog(activity, view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ShareUtils.onShareDialogDismissed();
			}
		});
		dialog.show();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// 无论点击什么按钮都直接隐藏界面
		dialog.dismiss();
	}

	class ShareAdapter extends ArrayAdapter<ShareChannel> {
		private Context context;
		private List<ShareChannel> items;

		public ShareAdapter(Context context, List<ShareChannel> items) {
			// Resource id 0 is passed because getView inflates its own cell layout and never uses
			// the ArrayAdapter default.
			super(context, 0, items);
			this.context = context;
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused; text, icon and click listener are all reset below so a
			// reused cell does not keep its previous channel.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.el_alert_dialog_share_account_type, null);
			}
			final ShareChannel channel = items.get(position);
			((TextView) convertView).setText(channel.channelName);
			// If loading the icon runs out of memory, the error is caught and the cell keeps its
			// name without an icon.
			try {
				((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(0, channel.iconResId, 0, 0);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes on every pick, whichever path then handles it.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (listener != null) {
						listener.onShareSelected(channel.shareType);
						return;
					}
					// Uses the params, extras and callback from the last show call, while the
					// captured channel supplies its own share type.
					ShareManager.start(channel.shareType, activity, params, extras, callback);
				}
			});
			return convertView;
		}
	}

	public interface ShareListener {
		void onShareSelected(HXShareType type);
	}

	private List<ShareChannel> buildShareList(Activity act) {
		List<ShareChannel> channels = buildBaseList(act);
		// The Tortavio channel goes at index 0 so it is the first cell of the grid.
		channels.add(0, new TortavioShareChannel(act));
		return channels;
	}

	private List<ShareChannel> buildBaseList(Activity act) {
		List<ShareChannel> channels = new ArrayList<>();
		channels.add(new WeixinShareChannel(act));
		channels.add(new WeixinSnsShareChannel(act));
		channels.add(new QqShareChannel(act));
		channels.add(new QzoneShareChannel(act));
		channels.add(new SinaWeiboShareChannel(act));
		return channels;
	}

	/**
	 * Same as buildShareList but over the extended list, giving seven entries.
	 */
	private List<ShareChannel> buildExtendedList(Activity act) {
		List<ShareChannel> channels = buildExtendedBaseList(act);
		channels.add(0, new TortavioShareChannel((act)));
		return channels;
	}

	private List<ShareChannel> buildExtendedBaseList(Activity act) {
		List<ShareChannel> channels = new ArrayList<>();
		channels.add(new WeixinShareChannel(act));
		channels.add(new WeixinSnsShareChannel(act));
		channels.add(new QqShareChannel(act));
		channels.add(new QzoneShareChannel(act));
		channels.add(new SinaWeiboShareChannel(act));

		// Appended after the five social channels, so it is the last cell.
		channels.add(new DeleteVideoShareChannel(act));

		return channels;
	}
}

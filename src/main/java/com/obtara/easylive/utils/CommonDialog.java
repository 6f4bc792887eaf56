package com.obtara.easylive.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.base.R;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.obtara.easylive.config.Logger;

public class CommonDialog extends Dialog {
	private Context context = null;

	/**
	 * Context is kept so show() can skip finishing Activities.
	 */
	public CommonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setConfirmButtonText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Looks the button up in the window, so this only works after the dialog's content has
		// been set.
		TextView tv = (TextView) getWindow().getDecorView().findViewById(R.id.confirm_btn);
		tv.setText(text);
	}

	@Override
	public void show() {
		try {
			// Skips showing for a null context or a finishing Activity. Runtime errors are logged,
			// not thrown.
			if (!isContextInvalid(this.context)) {
				super.show();
			}
		} catch (RuntimeException e) {
			Logger.e("Dialog_show", e.getMessage());
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public static class Builder {
		private Context context;

		private String title;
		private String content;
		private String cancelText;
		private String confirmText;
		private View customView;
		private DialogInterface.OnClickListener cancelListener;
		private DialogInterface.OnClickListener confirmListener;

		private boolean cancelable = true; // 默认可以取消
		private int gravity = Gravity.CENTER;

		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * 是不是能按返回取消。
		 */
		public void setCancelable(boolean cancelable){
			this.cancelable = cancelable;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCustomView(View view) {
			this.customView = view;
			return this;
		}

		public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
			this.cancelText = text;
			this.cancelListener = listener;
			return this;
		}

		public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
			this.confirmText = text;
			this.confirmListener = listener;
			return this;
		}

		public CommonDialog build() {
			// Width is 80% of screen width. Multiplying first keeps integer precision, so 1080
			// gives 864.
			return createDialog( (8 * ScreenUtils.getScreenWidth() / 10), View.VISIBLE);
		}
	      /**
	     * 按指定宽度创建对话框，btnLayoutGoneVisible 控制分割线和按钮布局的可见性
	     */
	     @SuppressLint("InflateParams")
	    public CommonDialog createDialog(int dialogWidth, int btnLayoutGoneVisible) {
	        // Returns null without a context, so callers of build() must check.
	        if (context == null) {
	            return null;
	        }
	            
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final CommonDialog dialog = new CommonDialog(context, R.style.mydialog_style); 
	        View layout = inflater.inflate(R.layout.el_dialog_scan, null);
	        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        
	        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
	        window.width = dialogWidth;
	        dialog.getWindow().setAttributes(window);
	        // 设置标题
	        TextView titleText = (TextView)layout.findViewById(R.id.dialog_title);
	        TextView textLable = (TextView)layout.findViewById(R.id.dialog_content_text);

	        // With no title, the title is hidden and 20 px is added above the content to make up
	        // the space.
	        if (CommonUtil.isEmpty(title)) {
	        	titleText.setVisibility(View.GONE);
	            int leftPadding = textLable.getPaddingLeft();
	            int rightPadding = textLable.getPaddingRight();
	            int topPadding = textLable.getPaddingTop();
	            int bottomPadding = textLable.getPaddingBottom();
	            textLable.setPadding(leftPadding, topPadding+20, rightPadding, bottomPadding);
	        } else {
	        	// Title text is parsed as HTML.
	        	titleText.setText(Html.fromHtml(title), TextView.BufferType.SPANNABLE);
	        }
	        // Text content wins. A custom view replaces the content area only when content is
	        // empty.
	        if (!CommonUtil.isEmpty(content)) {
	        	textLable.setText(content);
	        	textLable.setGravity(gravity);
	        }else if (customView != null ) {
	        	((RelativeLayout)layout.findViewById(R.id.dialog_content)).removeAllViews();
	            ((RelativeLayout)layout.findViewById(R.id.dialog_content)).addView(customView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        }
	        
	        final int visibility = btnLayoutGoneVisible; 

	        // The same visibility applies to both the divider and the button row.
	        layout.findViewById(R.id.divider_line).setVisibility(visibility);
			layout.findViewById(R.id.process_layout).setVisibility(visibility);
	        
	        int colorRed = context.getResources().getColor(R.color.el_base_red_text_color);
	        
	        // 设置取消按钮
	        if (cancelText != null) {
	            final TextView cancelButton = ((TextView)layout.findViewById(R.id.cancel_btn));
	            cancelButton.setText(cancelText);
	            cancelButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                	// Dismisses before calling the listener, so the listener runs with the
	                	// dialog already closed.
	                	dialog.dismiss();
	    	            if (cancelListener != null) {
	    	            	cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	    	            }
	                }
	            });
	        } else {
	            // With no cancel button, the separator is hidden and confirm takes the
	            // single-button background.
	            layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
	            layout.findViewById(R.id.btn_devide).setVisibility(View.GONE);
	            layout.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.el_confirm_single_select);
	        }
	        // 设置确认按钮
	        if (confirmText != null) {
	            TextView confirmButton = ((TextView)layout.findViewById(R.id.confirm_btn));
	            confirmButton.setText(confirmText);
	            confirmButton.setTextColor(colorRed);
	            confirmButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                	// The listener runs first. Dismissal is then skipped if the listener
	                	// already closed the dialog.
	                	if (confirmListener != null) {
	                		confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	                	}
	                	if (dialog != null && dialog.isShowing()) {
	                		dialog.dismiss();
	                	}
	                }
	            });
	        } else {
	            layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);

	        }
	        dialog.setContentView(layout);
	        // Only the false case is applied. When true, the dialog keeps its defaults for back
	        // and outside touches.
	        if(!cancelable){
	        	dialog.setCancelable(false);
	        	dialog.setCanceledOnTouchOutside(false);
	        }
	        return dialog;
	    }
	}

	public static boolean isContextInvalid(Context context) {
		if (context == null) {
			return true;
		}
		// Non-Activity contexts are always treated as valid.
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return true;
			}
		}
		return false;
	}
}

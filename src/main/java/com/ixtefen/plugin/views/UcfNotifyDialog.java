/*
 * Shows a short notice, an icon with a line of text, that closes itself. show starts a 2000 ms
 * timer on mHandler. When the timer fires, the handler dismisses the dialog and then calls the
 * optional onDismissListener. The dialog is not cancelable, so the back key does not end it early.
 */
package com.ixtefen.plugin.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtefen.plugin.utils.ResourceUtils;

public class UcfNotifyDialog extends Dialog {

	/**
	 * Told when a UcfNotifyDialog has closed itself.
	 */
	public interface onDismissListener {
		void onDismiss();
	}

	protected View mView;
	private ImageView mIcon;
	protected TextView mContent;
	onDismissListener mListener;
	
	/**
	 * This constructor uses the style found under "qb_notify_dialog"; listener may be null.
	 */
	public UcfNotifyDialog(Context context, onDismissListener listener) {
		super(context, ResourceUtils.getStyleId(context, "qb_notify_dialog"));
		this.mListener = listener;
		init(context);
	}
	
	public UcfNotifyDialog(Context context, int theme, onDismissListener listener) {  
        super(context, theme);
        this.mListener = listener;
        init(context);
    }
	
	private void init(Context context) {
		mView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "qb_ucf_notify_dialog"), null);
		setContentView(mView);
		
		mContent = (TextView) mView.findViewById(ResourceUtils.getIdId(context, "content"));
		mIcon = (ImageView) mView.findViewById(ResourceUtils.getIdId(context, "icon"));
		
		setCancelable(false);
	}
	
	public void setIcon(int icon) {
		mIcon.setImageResource(icon);
	}
	
	public void setText(String content) {
		mContent.setText(content);
	}
	
	public void setIconVisible(boolean visible) {
		mIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setTextVisible(boolean visible) {
		mContent.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void show() {
		super.show();
		// Each call queues its own message, so two shows within two seconds lead to two dismiss
		// calls and two listener calls. A manual dismiss leaves the queued message in place.
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismiss();
				// The dialog is dismissed first, and then the listener is told.
				if(mListener != null) {
					mListener.onDismiss();
				}
				break;
			}
		};
	};
}

/*
 * Builds a confirm dialog with a title row, a title icon, a message, an optional image and one or
 * two buttons. init, called by both constructors, inflates the layout and binds the views. In
 * one-button mode it also hides the cancel button and its divider, makes confirm dismiss the
 * dialog and swallows the search key. Callers then fill in text and actions through the setters.
 * setStyleText appends a colored, tappable segment to the message that either dials a number or
 * opens a page in WalletWebAppActivity.
 */
package com.ixtefen.plugin.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtefen.plugin.activity.WalletWebAppActivity;
import com.ixtefen.plugin.utils.ResourceUtils;

public class UcfDialog extends Dialog {
	private TextView mTitle;
	private TextView mContent;
	private ImageView mTitleImg;
	private ImageView mContentImg;
	
	private TextView mConfirmBtn;
	private TextView mCancelBtn;
	
	/**
	 * Kept so that the click span built in setStyleText can start activities long after init
	 * returns.
	 */
	Context mContext;
	private LinearLayout mTitleLayout;
	
	public UcfDialog(Context context, boolean isOneBtn, 
			String titleStr, String isShowTitleStr, 
			View.OnClickListener btnOkListener, View.OnClickListener btnCancelListener) {
		super(context);
		init(context, isOneBtn);
	}
	
	public UcfDialog(Context context, int theme, boolean isOneBtn) {  
        super(context, theme);
        init(context, isOneBtn);
    }
	
	protected void init(Context context, boolean isOneBtn) {
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "qb_ucf_dialog"), null);
		setContentView(view);
		
		mTitle = (TextView) view.findViewById(ResourceUtils.getIdId(context, "title_text"));
		mTitleLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "title_layout"));
		mContent = (TextView) view.findViewById(ResourceUtils.getIdId(context, "content_text"));
		mTitleImg = (ImageView) view.findViewById(ResourceUtils.getIdId(context, "title_icon"));
		// Looked up on the dialog itself, which works because setContentView ran above.
		mContentImg = (ImageView) findViewById(ResourceUtils.getIdId(context, "content_img"));
		mConfirmBtn = (TextView) view.findViewById(ResourceUtils.getIdId(mContext, "confirm"));
		mCancelBtn = (TextView) view.findViewById(ResourceUtils.getIdId(mContext, "cancel"));
		// In two-button mode neither button gets a listener here. Confirm and cancel do nothing
		// until setConfirmBtn and setCancelBtn supply one.
		if(isOneBtn) {
			view.findViewById(ResourceUtils.getIdId(context, "button_divider")).setVisibility(View.GONE);
			view.findViewById(ResourceUtils.getIdId(context, "cancel")).setVisibility(View.GONE);
			// The one-button default is that confirm just closes the dialog. setConfirmBtn later
			// replaces this listener.
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		// The search key is consumed only in one-button mode; a two-button dialog lets it through.
		if(isOneBtn) {
			// swallow the search key
			setOnKeyListener(new OnKeyListener() {
				 @Override  
				 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
					 // Only the first press is consumed; repeat events return false and are
					 // handled normally.
					 if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					     return true;  
					 } else {  
					     return false; // 默认返回 false  
					 }
				 }
				});
		}
		
		// This holds in both modes: the back key and outside touches do not close the dialog, so a
		// button or a call to dismiss must.
		setCancelable(false);
	}
	
	public void setTitleText(String title) {
		mTitle.setText(title);
	}
	
	public void setTitleIcon(int icon) {
		mTitleImg.setImageResource(icon);
	}
	
	public void setTitleIconVisible(boolean visible) {
		mTitleImg.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setTitleVisible(boolean visible) {
		mTitleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		mTitleLayout.invalidate();
	}
	
	public void setContent(String content) {
		mContent.setText(content);
	}
	
	public void setImageView(int drawable) {
		mContentImg.setBackgroundResource(drawable);
		mContentImg.setVisibility(View.VISIBLE);
	}
	
	public void setContentLeft()
	{
		// Gravity.LEFT overrides whatever alignment the layout gives the message.
		mContent.setGravity(Gravity.LEFT);
	}
	
	/**
	 * Replaces any listener set earlier, including the dismiss action from init. The new listener
	 * therefore decides whether the dialog closes.
	 */
	public void setConfirmBtn(String title, View.OnClickListener listener) {
		mConfirmBtn.setText(title);
		mConfirmBtn.setOnClickListener(listener);
	}
	
	public void setCancelBtn(String title, View.OnClickListener listener) {
		mCancelBtn.setText(title);
		mCancelBtn.setOnClickListener(listener);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Appends str to the current message and gives the appended range both a color and a click
	 * action. With isPhone true, a tap opens the dialer on "tel:" plus str. Otherwise it opens
	 * WalletWebAppActivity with titleStr and urlStr as extras. Example: the message "Call " (5
	 * chars) plus str "123" puts both spans over indices 5 to 8. Earlier spans are lost because
	 * the message is rebuilt from toString.
	 */
	public void setStyleText(final String str, final boolean isPhone, final String urlStr, final String titleStr) {
		String strTmp = mContent.getText().toString() + str;
		SpannableStringBuilder spannableString = new SpannableStringBuilder(strTmp);
		spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0xFF, 0x72, 0x43)),
				mContent.getText().length(),
				strTmp.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		spannableString.setSpan(new ClickableSpan() {  
	        public void onClick(View widget) {  
	        	if(isPhone) {
	        		Uri uri = Uri.parse("tel:" + str);  
		            Intent it = new Intent(Intent.ACTION_DIAL, uri);  
		            mContext.startActivity(it);
	        	}
	        	else {
	        		Intent intent = new Intent(mContext, WalletWebAppActivity.class);
			        intent.putExtra("title", titleStr);
			        intent.putExtra("url", urlStr);
			        mContext.startActivity(intent);
	        	}
	        }  
			
	    }, mContent.getText().length(), strTmp.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		// LinkMovementMethod passes touches to the ClickableSpan. Without it, the appended segment
		// would be colored but not respond to taps.
		mContent.setMovementMethod(LinkMovementMethod.getInstance());
		mContent.setText(spannableString);
	}
}

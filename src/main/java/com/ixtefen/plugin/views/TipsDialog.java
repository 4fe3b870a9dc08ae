/*
 * Builds a modal tip dialog from an inflated layout. The layout holds a title row, message text,
 * an optional image, a tappable phone number and a link. init runs from both constructors, binds
 * the child views and wires their clicks. The phone text dials its own number, the link opens a
 * page of supported banks in WalletWebAppActivity, and confirm closes the dialog. The public
 * setters only change the text, visibility or listeners of views bound in init.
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
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.ResourceUtils;

public class TipsDialog extends Dialog {
	
	TextView mPhone;
	private TextView mTitle;
	private TextView mContent;

	private ImageView mContentImg;
	private TextView mConfirm;

	private LinearLayout mTitleLayout;
	private TextView mLink;
		
	public TipsDialog(Context context) {
		super(context);
		init(context);
	}
	
	public TipsDialog(Context context, int theme) {  
        super(context, theme);  
        init(context);
    }
	
	protected void init(final Context context) {
		final View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "qb_tips_dialog"), null);
		setContentView(view);
		
		mTitle = (TextView) view.findViewById(ResourceUtils.getIdId(context, "title_text"));
		mTitleLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "title_layout"));
		mContent = (TextView) view.findViewById(ResourceUtils.getIdId(context, "content_text"));
		mPhone=(TextView) view.findViewById(ResourceUtils.getIdId(context, "phone_num"));

		// These three views are looked up on the dialog rather than on view. This works because
		// setContentView has already run above.
		mContentImg = (ImageView) findViewById(ResourceUtils.getIdId(context, "content_img"));
		mConfirm = (TextView) findViewById(ResourceUtils.getIdId(context, "confirm"));
		mLink = (TextView) findViewById(ResourceUtils.getIdId(context, "link_txt"));
		mLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WalletWebAppActivity.class);
				// The page address is built at click time, so it follows whatever
				// Constants.getCurrUrl returns at that moment.
				intent.putExtra("url", Constants.getCurrUrl()+"/bankList.jsp");
				intent.putExtra("title", ResourceUtils.getString(context,"qb_title_support_bank_list"));
				context.startActivity(intent);
				
			}
		});
		// The number is the layout's own text at init, and the span below covers all of it, from 0
		// to its length.
		String str = mPhone.getText().toString();
		
		SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
		
		spannableString.setSpan(new ClickableSpan() {  
	        public void onClick(View widget) {  
	        	// The text is read again at click time. After the setText below it holds the same
	        	// characters, so the dialer gets the number that is shown.
	        	Uri uri = Uri.parse("tel:" + mPhone.getText().toString());  
	            Intent it = new Intent(Intent.ACTION_DIAL, uri);  
	            context.startActivity(it); 
	        }  
			
	    }, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		
		// Without LinkMovementMethod, the TextView would not route touches to the ClickableSpan,
		// and the number would not react to taps.
		mPhone.setMovementMethod(LinkMovementMethod.getInstance());
		mPhone.setText(spannableString);
		
		// This is the default confirm action. setClickListener replaces it, since a view holds
		// only one click listener, so a replacement must dismiss the dialog itself if that is
		// wanted.
		view.findViewById(ResourceUtils.getIdId(context, "confirm")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The back key and outside touches no longer close the dialog, so it closes through
		// confirm or a call to dismiss.
		setCancelable(false);
		// swallow the search key
		setOnKeyListener(new OnKeyListener() {  
             @Override  
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
            	
                 // Returning true consumes only the first press. Repeat events, with a count above
                 // zero, fall through and are handled as usual.
                 if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                     return true;  
                 } else {  
                     return false; // 默认返回 false  
                 }  
             }  
        });
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void setTitleVisible(boolean visible) {
		mTitleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		mTitleLayout.invalidate();
	}
	
	/**
	 * The link and the phone number are shown as alternatives: true shows the link and hides the
	 * number, and false does the reverse.
	 */
	public void setLinkVisible(boolean visible){
		mLink.setVisibility(visible ? View.VISIBLE : View.GONE);
		mPhone.setVisibility(visible ? View.GONE : View.VISIBLE);
	}
	/**
	 * Takes a raw visibility constant such as View.GONE, unlike the boolean setters.
	 */
	public void setPhoneLinkVersible(int flag){
		mPhone.setVisibility(flag);
	}
	
	public void setContent(String content) {
		mContent.setText(content);
	}
	
	public void setImageView(int drawable) {
		// Sets the drawable as the background, not as the image source, and then reveals the view.
		mContentImg.setBackgroundResource(drawable);
		mContentImg.setVisibility(View.VISIBLE);
	}
	
	public void setClickListener(View.OnClickListener listener) {
		mConfirm.setOnClickListener(listener);
	}

	public void setContentCenter()
	{
		mContent.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Hides the number and appends colorText to the current message in a fixed color. toString
	 * drops any earlier spans, so after a second call only the newest appended part stays colored.
	 * Example: message "Pay" plus "now" gives "Paynow", with the color over indices 3 to 6.
	 */
	public void setStyleText(String colorText) {
		mPhone.setVisibility(View.GONE);
		String strTmp = mContent.getText().toString() + colorText;
		SpannableStringBuilder spannableString = new SpannableStringBuilder(strTmp);
		spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0xFD, 0x6D, 0x51)),
				mContent.getText().length(),
				strTmp.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mContent.setText(spannableString);
	}
	
	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}

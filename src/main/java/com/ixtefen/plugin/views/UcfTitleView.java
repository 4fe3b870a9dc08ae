/*
 * Provides a title bar with a left arrow or close button, text or an icon on the right, a close
 * link, and a title that can open a drop-down menu. The attribute-set constructor inflates the bar
 * and binds every child view, and the setters then change the text, visibility and clicks of those
 * views. setTopMenuVisibility stores menu labels with matching listeners and makes a title tap
 * call showMenu. showMenu builds a PopupWindow that lists the labels and highlights the one equal
 * to the current title. changeTitle switches the title to a label and closes the popup.
 */
package com.ixtefen.plugin.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtefen.plugin.utils.ResourceUtils;

public class UcfTitleView extends RelativeLayout {
	private TextView mClose;
	private TextView mLeftBtn;
	private Button mRightBtn;
	private TextView mText;
	private TextView mTemp;
	ImageView menuDownIcon;
	ImageView rightButtonIcon;
	
	Context context;
	LinearLayout titleLayout;
	RelativeLayout titleContainer;
	View dividerLine;
	
	/**
	 * This constructor binds no child views, so the setters need an instance built by the
	 * attribute-set constructor, as happens when inflating from XML.
	 */
	public UcfTitleView(Context context) {
		super(context);
		this.context = context;
	}
	
	public UcfTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = mInflater.inflate(ResourceUtils.getLayoutId(context, "qb_title_view"), null);
		this.context = context;
		// The bar is inflated without a parent and then added with explicit params: fill the
		// width, wrap the height.
		addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		titleContainer = (RelativeLayout) view.findViewById(ResourceUtils.getIdId(context, "titlelayout"));
		dividerLine=(View)view.findViewById(ResourceUtils.getIdId(context, "line"));
		mText = (TextView) view.findViewById(ResourceUtils.getIdId(context, "title_text"));
		mLeftBtn = (TextView) view.findViewById(ResourceUtils.getIdId(context, "arrow"));
	    rightButtonIcon = (ImageView) view.findViewById(ResourceUtils.getIdId(context, "right_button_icon"));
		mRightBtn = (Button) view.findViewById(ResourceUtils.getIdId(context, "right_button"));
		titleLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "title_layout"));
		menuDownIcon = (ImageView) view.findViewById(ResourceUtils.getIdId(context, "menudown"));
		mClose = (TextView) view.findViewById(ResourceUtils.getIdId(context, "close"));
		mTemp = (TextView) view.findViewById(ResourceUtils.getIdId(context, "temp"));
		
	}
	
	/**改变标题的背景颜色和字的颜色**/
	public void setRedTitle(TextView headTitle){
		// Recolors the TextView passed in, not this bar's own title text, and hides the divider
		// line.
		titleContainer.setBackgroundResource(ResourceUtils.getColorId(context, "qb_title_bg_red"));
		headTitle.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "qb_white")));
		dividerLine.setVisibility(View.GONE);
	}
	/**设置箭头, 变为关闭X*/
	public void setCloseButton(final View.OnClickListener listener) {
		// The arrow keeps its place in the bar. Its text is cleared, a close drawable is drawn at
		// its left with 30 px of left padding, and listener becomes its click action.
		Drawable drawable= getResources().getDrawable(ResourceUtils.getDrawableId(context, "qb_left_close"));
		mLeftBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mLeftBtn.setPadding(30, 0, 0, 0);
		mLeftBtn.setText("");
		mLeftBtn.setOnClickListener(listener);
	}
	
	public void setTitle(String title) {
		mText.setText(title);
		// Stored so that showMenu can highlight the matching menu entry.
		this.title = title;
		invalidate();
	}
	
	public void setCloseClickListener(final View.OnClickListener listener) {
		mClose.setOnClickListener(listener);
	}
	
	public void setCloseClickVisiable(boolean visiable) {
		mClose.setVisibility(visiable ? View.VISIBLE : View.GONE);
		// While close is shown, mTemp stays INVISIBLE and so keeps its space. Hiding close removes
		// mTemp as well.
		mTemp.setVisibility(visiable ? View.INVISIBLE : View.GONE);
	}
	
	public void setLeftClickListener(final View.OnClickListener listener) {
		mLeftBtn.setOnClickListener(listener);
	}
	
	public void setLeftClickVisiable(boolean visiable) {
		// INVISIBLE keeps the arrow's space in the layout. Hiding the arrow also removes mTemp.
		mLeftBtn.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
		if(!visiable) mTemp.setVisibility(View.GONE);
	}
	
	public void setRightClickListener(final View.OnClickListener listener) {
		mRightBtn.setOnClickListener(listener);
	}
	
	public View setRightClickListener(final View.OnClickListener listener,String resourceName) {
		// The drawable named by resourceName becomes the icon's background, and the icon view is
		// returned so that callers can adjust it further.
		rightButtonIcon.setBackgroundResource(ResourceUtils.getDrawableId(context, resourceName));
		rightButtonIcon.setOnClickListener(listener);
		rightButtonIcon.setVisibility(View.VISIBLE);
		return rightButtonIcon;
	}
	
	public void setLeftButtonVisible(boolean visable) {
		mLeftBtn.setVisibility(visable ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setRightButtonVisible(boolean visable) {
		mRightBtn.setVisibility(visable ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setRightButtonText(String text) {
		mRightBtn.setText(text);
	}
	
	public void setRightButtonEnable(boolean enable) {
		mRightBtn.setEnabled(enable);
	}
	
	/**
	 * Labels and listeners are matched by index: tapping entry i runs menuListeners[i].
	 */
	String[] menuItems;
	PopupWindow menuPopup;
	/**
	 * The last text given to setTitle; it is null until then.
	 */
	String title;
	OnClickListener[] menuListeners;
	
	public void setTopMenuVisibility(int visibility,String[] menuItems,OnClickListener[] menuListeners){
		// The arrays are stored before the check, so even a rejected call replaces the arrays
		// showMenu will use.
		this.menuListeners = menuListeners;
		this.menuItems = menuItems;
		
		// A null array or differing lengths leave the menu icon and the title click as they were.
		// Example: three labels with two listeners stop here.
		if(this.menuListeners == null || this.menuItems == null || this.menuListeners.length != this.menuItems.length){
			return;
		}
		menuDownIcon.setVisibility(visibility);
		titleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
	}
	
	/**
	 * Acts as a toggle: a tap while the popup shows closes it. Otherwise a popup is built from
	 * menuItems and shown below the bar.
	 */
	final void showMenu(){
		if( menuPopup != null && menuPopup.isShowing() ){
			menuPopup.dismiss();
			menuPopup = null;
		}else{
			
			if( menuPopup == null ){
				LinearLayout view = new LinearLayout( context );
				view.setOrientation( LinearLayout.VERTICAL );
				view.setBackgroundColor(0xdd000000);
				for( int i = 0; i < menuItems.length; i++ ){
					TextView onceText = new TextView( context );
					onceText.setClickable( true );
					onceText.setOnClickListener( menuListeners[i]);
					onceText.setBackgroundResource(ResourceUtils.getDrawableId(context, "qb_bao_head_menu_selector"));
					onceText.setGravity( Gravity.CENTER );
					view.setBackgroundColor(0xdd000000);
					LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT );
					onceText.setLayoutParams( params );
					onceText.setPadding(0, 30, 0, 30);
					onceText.setText( menuItems[i] );
					// Example: labels {"A","B"} with the title "B" color the second entry, and the
					// rest are white.
					if(menuItems[i].equals(title)){
						onceText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context, "qb_red_invest")));
					}else{
						onceText.setTextColor(Color.WHITE);
					}
					onceText.setTextSize( 20 );
					view.addView( onceText );
				}
				menuPopup = new PopupWindow( view, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT );
				// A touch outside dismisses it too; dropping it then rebuilds the next one from
				// the current items and title.
				menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						menuPopup = null;
					}
				});
			}
		    // With focus, a background drawable and outside touch enabled, touches outside the
		    // popup and the back key close it.
		    menuPopup.setFocusable(true);
		    menuPopup.setBackgroundDrawable(new BitmapDrawable());
		    menuPopup.setOutsideTouchable(true);
		    menuPopup.showAsDropDown(this);
		}
		
	}
	//切换标题
	public void changeTitle(int position){
		// position must be a valid index into menuItems set by setTopMenuVisibility; otherwise
		// array access throws before the popup is touched.
		setTitle(menuItems[position]);
		if( menuPopup != null && menuPopup.isShowing() ){
			menuPopup.dismiss();
			menuPopup = null;
		}
	}
}

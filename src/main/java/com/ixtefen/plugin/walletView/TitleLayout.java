/*
 * Binds a title bar found inside a given parent. The left shortcut shows the first entry of
 * topApps, and the right "more" button opens a popup list of menuApps. Both open their app through
 * HomeUtil.funcationNextPage with the shared red-dot callback. setData has to run before the left
 * shortcut is clicked, and the context has to be an Activity because the popup changes that
 * Activity's window alpha. A red dot shows for any appRedDot value that is neither empty nor "0".
 */
package com.ixtefen.plugin.walletView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtefen.plugin.model.WalletH5AppInfo;
import com.ixtefen.plugin.utils.ImageLoadCallback;
import com.ixtefen.plugin.utils.ImageLoader;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

import java.util.ArrayList;

public class TitleLayout {
	
	RelativeLayout  titleLayout;
	LinearLayout    leftLayout;
	ImageView       rightMore;
	ImageView       leftIcon;
	TextView        leftText,leftRedPoint,rightRedPoint;
	
	Context         context;
	/**
	 * Only index 0 of topApps is ever used; menuApps is the list shown in the popup.
	 */
	ArrayList<WalletH5AppInfo> topApps,menuApps;
	
	/**
	 * Built on the first non-empty open and reused after that; the content view, list view and
	 * adapter are created together with it.
	 */
	PopupWindow popuWindow;
	private LinearLayout contentView;
	ListView menuListView;
	ListAdapter menuAdapter;
	
	RedPointClickCallBack redPointCallBack;
	
	@SuppressLint("NewApi")
	public TitleLayout(Context mContext,RelativeLayout parent,RedPointClickCallBack callBack){
		context = mContext;
		redPointCallBack = callBack;
		initView(parent);
	}
	
	@SuppressLint("NewApi")
	public void initView(View view){
		titleLayout = (RelativeLayout)view.findViewById(ResourceUtils.getIdId(context, "title_layout"));
		leftLayout = (LinearLayout)view.findViewById(ResourceUtils.getIdId(context, "left_layout"));
		rightMore = (ImageView)view.findViewById(ResourceUtils.getIdId(context, "right_more"));
		leftIcon = (ImageView)view.findViewById(ResourceUtils.getIdId(context, "left_icon"));
		leftText = (TextView)view.findViewById(ResourceUtils.getIdId(context, "left_text"));
		leftRedPoint = (TextView)view.findViewById(ResourceUtils.getIdId(context, "left_redpoint"));
		rightRedPoint = (TextView)view.findViewById(ResourceUtils.getIdId(context, "right_redpoint"));
		
		leftLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Relies on setData having stored a non-empty topApps; when it is empty the left
				// layout is hidden.
				WalletH5AppInfo info = topApps.get(0);
				HomeUtil.funcationNextPage(context, info, redPointCallBack);
			}
		});
		
		rightMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes whatever list the last setData stored, so the popup always reflects the
				// latest menu.
				initPopuWindow(menuApps);
			}
		});
	}
	
	@SuppressLint("NewApi")
	public void setData(ArrayList<WalletH5AppInfo> topApps, ArrayList<WalletH5AppInfo> menuApps){
		this.topApps = topApps;
		this.menuApps = menuApps;
		if(topApps != null && topApps.size() != 0){
			leftLayout.setVisibility(View.VISIBLE);
			WalletH5AppInfo leftApp = topApps.get(0);
			if(!WalletUtils.isNullOrEmpty(leftApp.appIconUrl)){
				leftIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).load(leftApp.appIconUrl, new ImageLoadCallback() {

		            @Override
					public void loadImage(ImageView view, Bitmap bitmap) {
		                if (bitmap != null && view != null) {
		                	view.setImageBitmap(bitmap);
		                	view.setScaleType(ScaleType.FIT_XY);
		                }
		            }
		        }, leftIcon);
			}
			
			if(!WalletUtils.isNullOrEmpty(leftApp.appName)){
				leftText.setText(leftApp.appName);
			}else{
				leftText.setText("");
			}
			
			// Hidden for null, empty or "0"; any other value, for example "1", shows the dot.
			if("0".equals(leftApp.appRedDot) || WalletUtils.isNullOrEmpty(leftApp.appRedDot)){
				leftRedPoint.setVisibility(View.GONE);
			}else{
				leftRedPoint.setVisibility(View.VISIBLE);
			}
		}else{
			leftLayout.setVisibility(View.GONE);
			leftRedPoint.setVisibility(View.GONE);
		}
		
		// With a null or empty menu list the right red dot keeps whatever visibility it already
		// had.
		if(menuApps != null && menuApps.size()>0){
			boolean hasRedMenu = false;
			for(int i=0;i<menuApps.size();i++){
				WalletH5AppInfo info = menuApps.get(i);
				// The loop stops at the first flagged entry; one flagged entry is enough to show
				// the right dot.
				if(!"0".equals(info.appRedDot) && !WalletUtils.isNullOrEmpty(info.appRedDot)){
					hasRedMenu = true;
					break;
				}
			}
			
			if(hasRedMenu){
				rightRedPoint.setVisibility(View.VISIBLE);
			}else{
				rightRedPoint.setVisibility(View.GONE);
			}
		}
	}
	
	final void initPopuWindow(ArrayList<WalletH5AppInfo> dataList) {
		// An empty or null menu returns before the window is dimmed, so no alpha restore is
		// needed.
		if(dataList == null || dataList.size() == 0){
			return;
		}
        if (this.popuWindow == null) {
            this.contentView = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"qb_home_menu_layout"), null);
            // -2 is WRAP_CONTENT, so the popup sizes itself to the menu list in both directions.
            popuWindow=new PopupWindow(this.contentView, -2, -2);
            this.menuListView = (ListView) this.contentView.findViewById(ResourceUtils.getIdId(context,"qb_menu_listview"));
            this.menuAdapter=new ListAdapter();
            this.menuListView.setAdapter(this.menuAdapter);
        }
        
        // Color 0 is fully transparent ARGB, so the background drawable adds no visible color.
        ColorDrawable dw = new ColorDrawable(0);
        this.popuWindow.setBackgroundDrawable(dw);
        LayoutParams layoutParams = ((Activity)context).getWindow().getAttributes();
        // For the one build model named here the alpha is left as it is; on all others the window
        // drops to half opacity until the dismiss listener sets it back to 1.0.
        if(!"H60-L11".equals(android.os.Build.MODEL)){
        	 layoutParams.alpha = 0.5f;
        }
       
        ((Activity)context).getWindow().setAttributes(layoutParams);
        this.popuWindow.setOutsideTouchable(true);
        this.popuWindow.setFocusable(true);
        this.popuWindow.showAsDropDown(this.rightMore);
        this.popuWindow.update();
        // Every dismissal, whether from an item click or an outside touch, restores the window
        // alpha through this listener.
        this.popuWindow.setOnDismissListener(new OnDismissListener() {

            public void onDismiss() {
                LayoutParams layoutParams = ((Activity)context).getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                ((Activity)context).getWindow().setAttributes(layoutParams);
            }
        });
        
        this.menuAdapter.setData(dataList);
        
        // The listener is set again on each open so that it indexes the list passed in this time;
        // positions line up because the adapter holds a copy of that same list in the same order.
        this.menuListView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
                WalletH5AppInfo info = (WalletH5AppInfo) dataList.get(position);
                HomeUtil.funcationNextPage(context, info,redPointCallBack);
                
                // Dismissing here runs the dismiss listener, which undims the window.
                TitleLayout.this.popuWindow.dismiss();
            }
        });
    }
	
	class ListAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		public ArrayList<WalletH5AppInfo> dataList = new ArrayList<WalletH5AppInfo>();
		
		public ListAdapter(){
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * The incoming list is copied, so clearing or changing the caller's list later does not
		 * change the rows until setData is called again.
		 */
		public void setData(ArrayList<WalletH5AppInfo> data){
	        dataList.clear();
	        dataList.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			BodyViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when there is no convertView, and
			// otherwise its holder comes back from the tag.
			if(convertView == null){
				convertView = mInflater.inflate(ResourceUtils.getLayoutId(context,"qb_home_menu_item_layout"), null);
				viewHolder = new BodyViewHolder();
				viewHolder.iconView = (ImageView)convertView.findViewById(ResourceUtils.getIdId(context,"left_icon"));
				viewHolder.nameView = (TextView)convertView.findViewById(ResourceUtils.getIdId(context,"text_name"));
				viewHolder.redPointView = (TextView)convertView.findViewById(ResourceUtils.getIdId(context,"right_redpoint"));
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (BodyViewHolder)convertView.getTag();
			}
			
			// Background depends on position: with 3 entries, row 0 gets the top-corner
			// background, row 2 the bottom-corner one and row 1 the plain one; a single entry gets
			// the top-corner one because position 0 is checked first.
			if(position == 0){
				convertView.setBackgroundResource(ResourceUtils.getDrawableId(context, "qb_topmenu_item_selector_topcorn"));
			}else if(position == dataList.size()-1){
				convertView.setBackgroundResource(ResourceUtils.getDrawableId(context, "qb_topmenu_item_selector_bottomcorn"));
			}else{
				convertView.setBackgroundResource(ResourceUtils.getDrawableId(context, "qb_topmenu_item_selector"));
			}
			
			
			WalletH5AppInfo info = dataList.get(position);
			viewHolder.nameView.setText(info.appName);
            viewHolder.nameView.setTag(position+"");
            if(!WalletUtils.isNullOrEmpty(info.appRedDot)){
				if(!"0".equals(info.appRedDot)){
					viewHolder.redPointView.setVisibility(View.VISIBLE);
				}else{
					viewHolder.redPointView.setVisibility(View.GONE);
				}
			}else{
				viewHolder.redPointView.setVisibility(View.GONE);
			}
			
			// Clearing the icon first stops a recycled row from showing the previous entry's icon
			// while loading or when there is no URL.
			viewHolder.iconView.setImageDrawable(null);
			if(!WalletUtils.isNullOrEmpty(info.appIconUrl)){
				ImageLoader.getInstance(context).load(info.appIconUrl, new ImageLoadCallback() {

		            @Override
		            @SuppressLint("NewApi") 
					public void loadImage(ImageView view, Bitmap bitmap) {
		                if (bitmap != null) {
		                	// Writes to the icon captured from the holder rather than the view the
		                	// loader passes in.
		                	viewHolder.iconView.setImageBitmap(bitmap);
		                }
		            }
		        }, viewHolder.iconView);
			}
			
			return convertView;
		}
		
		class BodyViewHolder{
			ImageView iconView;
			TextView nameView,redPointView;
		}
	}

}

/*
 * Feeds the app list of WXWalletMoreActivity to a GridView, one cell per WalletH5AppInfo.
 * getCount, getItem and getView all read activity.appList directly and keep no copy, so the list
 * must be filled before the adapter is set, and the grid only shows later changes after a
 * data-changed notification. getView inflates a cell once, stores its child views in a Holder kept
 * as the view's tag, and on reuse fills the same views again from the item at the new position.
 * Icons are fetched through ImageLoader and applied in a callback only when a bitmap arrives.
 */
package com.ixtefen.plugin.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtefen.plugin.model.WalletH5AppInfo;
import com.ixtefen.plugin.utils.ImageLoadCallback;
import com.ixtefen.plugin.utils.ImageLoader;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

class ImageAdapter extends BaseAdapter {
	
	/**
	 * Created once from the constructor's context and reused for every newly inflated cell.
	 */
	private LayoutInflater inflater = null;
	private Context mContext;
    
	/**
	 * Source of appList, screenWidth and resources; the adapter reads these live on each call.
	 */
	final WXWalletMoreActivity activity;
	
    public ImageAdapter(WXWalletMoreActivity activity, Context context) {
            super();
            this.activity = activity;
            this.mContext = context;
            inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
           return activity.appList.size();
    }

    @Override
    public Object getItem(int position) {
           return activity.appList.get(position);
    }

    @Override
    public long getItemId(int position) {
           // The position serves as the id, so an id only identifies an item while the list order
           // stays unchanged.
           return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Holder holder;
            // A null convertView means there is no recycled cell, so the layout is inflated and
            // its four child views are looked up once; a recycled cell instead returns the Holder
            // saved in its tag.
            if (convertView == null) {
            	convertView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "qb_more_apps_item_layout"), null);
            	holder = new Holder(activity);
            	holder.titleText = (TextView) convertView.findViewById(ResourceUtils.getIdId(mContext,"tv_name"));
                holder.iconView = (ImageView) convertView.findViewById(ResourceUtils.getIdId(mContext, "im_icon"));
                holder.subIconView = (ImageView) convertView.findViewById(ResourceUtils.getIdId(mContext, "sub_icon"));
                holder.expandText = (TextView) convertView.findViewById(ResourceUtils.getIdId(mContext,"tv_expand"));
                convertView.setTag(holder);
            } else {
            	holder = (Holder) convertView.getTag();
            }
            
            WalletH5AppInfo data = activity.appList.get(position);
            
            // A recycled cell must have every field overwritten, so an empty name clears the text
            // rather than leaving the previous app's name.
            if(!WalletUtils.isNullOrEmpty(data.appName)){
            	holder.titleText.setText(data.appName);
            	holder.titleText.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(mContext, "qb_dark_gray")));
            }else{
            	holder.titleText.setText("");
            }
            
            if(!WalletUtils.isNullOrEmpty(data.appExtDesc)){
            	holder.expandText.setText(data.appExtDesc);
            	holder.expandText.setVisibility(View.VISIBLE);
            }else{
            	// INVISIBLE still keeps the view's space in the layout, unlike GONE, so cells with
            	// and without extra text keep the same height.
            	holder.expandText.setVisibility(View.INVISIBLE);
            }
            
            setAppSubIcon(holder.subIconView, data);
            
            // Level "2" items get no icon and a lighter title color, which replaces the dark gray
            // set above because this check runs after it; gotoNextApp also ignores taps on these
            // items.
            if("2".equals(data.appLevel)){
            	holder.iconView.setVisibility(View.GONE);
            	holder.titleText.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(mContext, "qb_gray3")));
            } else{
            	holder.iconView.setVisibility(View.VISIBLE);
            	// The icon is only rescaled when the screen width exceeds 200 pixels; the width
            	// and 60 go unchanged to WalletUtils.scaleImageSize.
            	if(activity.screenWidth > 200){
            		WalletUtils.scaleImageSize(holder.iconView, activity.screenWidth, 60);
            	}
            	ImageLoader imgLoader = ImageLoader.getInstance(mContext);
    			// The loader hands the target view back to the callback, and a null bitmap leaves
    			// whatever image the view already shows.
    			imgLoader.load(data.appIconUrl,new ImageLoadCallback() {
    				
    				@Override
    				public void loadImage(ImageView view, Bitmap bitmap) {
    					if(bitmap != null){
    						view.setImageBitmap(bitmap);
    						view.setScaleType(ImageView.ScaleType.FIT_XY);
    					}
    				}
    			}, holder.iconView);
        }
            return convertView;
    }
    
    /**
     * Shows the sub-icon only when its URL is non-empty, otherwise makes it INVISIBLE so the cell
     * layout does not shift. FIT_START places the loaded image at the top-left instead of
     * stretching it as the main icon does.
     */
    public void setAppSubIcon(ImageView imageView, WalletH5AppInfo data) {
	    String url = data.appSubIconUrl;
	    if (WalletUtils.isNullOrEmpty(url)) {
	    	imageView.setVisibility(View.INVISIBLE);
	    	
	    } else {
	    	imageView.setVisibility(View.VISIBLE);
	    	//网络图片
	    	ImageLoader imgLoader = ImageLoader.getInstance(mContext);
	    	imgLoader.load(url,new ImageLoadCallback() {
				
				@Override
				public void loadImage(ImageView view, Bitmap bitmap) {
					if(bitmap != null){
						view.setImageBitmap(bitmap);
						view.setScaleType(ImageView.ScaleType.FIT_START);//图片在imageview左上位置
					}
				}
			}, imageView);
	    }
	}
}

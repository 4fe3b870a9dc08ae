/*
 * Feeds a RecyclerView with shop items whose sizes come from the screen width read once in the
 * constructor. setData replaces the list and records a shop type, and only the "THMS" type turns
 * on the struck-through old price and the tips badge in onBindViewHolder. Each bound item carries
 * its position as a string tag, so the one shared onClick can look the bean up again and pass its
 * detail URL and name to HomeUtil.shopNextPage. While no item height is known, each new holder
 * listens for its first layout and reports the measured height plus 20 through ViewHeightCallBack.
 */
package com.ixtefen.plugin.walletView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtefen.plugin.model.ShopContentBean;
import com.ixtefen.plugin.utils.ImageLoadCallback;
import com.ixtefen.plugin.utils.ImageLoader;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

import java.util.ArrayList;

public class ShopRecycleHorziontalAdapter extends ShopBaseAdapter implements OnClickListener{
	
	private LayoutInflater mInflater;
	private ArrayList<ShopContentBean> mDataList = new ArrayList<ShopContentBean>();
	private Context mContext;
	/**
	 * Pixel width from index 0 of WalletUtils.getScreenSize; every item and icon size below is
	 * derived from it.
	 */
	int screenWidth;
	/**
	 * Only the value "THMS" enables the old price and tips views; any other type, including the
	 * initial empty string, hides them.
	 */
	String shopType = "";
	
	/**
	 * Stays 0 until a created item has been laid out and measured; while it is 0, every holder
	 * created registers its own layout listener.
	 */
	int itemHeight;
	/**
	 * Optional; the layout listener checks it for null, so items laid out before it is set report
	 * nothing.
	 */
	ViewHeightCallBack heightCallBack;
	
	public ShopRecycleHorziontalAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		screenWidth = WalletUtils.getScreenSize(mContext)[0];
	}
	
	public void setViewHeightCallBack(ViewHeightCallBack call){
		heightCallBack = call;
	}
	
	@Override
	public void setData(Object dataList,String type){
		shopType = type;
		// Clearing and then copying means the adapter keeps its own list, so later changes to the
		// caller's list show up only after another setData call; anything other than an ArrayList
		// of beans fails the cast.
		mDataList.clear();
		mDataList.addAll((ArrayList<ShopContentBean>)dataList);
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		
		// The tag is the position string set in onBindViewHolder, so a tag of "3" selects
		// mDataList.get(3); the listener is only attached to views that have been given that tag.
		String arg = (String)v.getTag();
		int position = Integer.parseInt(arg);
		ShopContentBean bean = mDataList.get(position);
		String detail_url = bean.detail_url;
		
		HomeUtil.shopNextPage(mContext, detail_url, bean.name);
	}

	@Override
	public ShopRecycleHorziontalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout mView = (LinearLayout)mInflater.inflate(ResourceUtils.getLayoutId(mContext, "qb_shop_item_layout"), parent, false); //qb_shop_item_layout
		ShopRecycleHorziontalAdapter.ViewHolder viewholder = new ShopRecycleHorziontalAdapter.ViewHolder(mView);
		
		//实例化view
		viewholder.itemLayout = mView;
		viewholder.nameView = (TextView)mView.findViewById(ResourceUtils.getIdId(mContext, "tv_name"));
		viewholder.curPriceView = (TextView)mView.findViewById(ResourceUtils.getIdId(mContext, "tv_curprice"));
		viewholder.oldPriceView = (TextView)mView.findViewById(ResourceUtils.getIdId(mContext, "tv_oldprice"));
		viewholder.infoView = (TextView)mView.findViewById(ResourceUtils.getIdId(mContext, "tv_info"));
		
		viewholder.icon = (ImageView)mView.findViewById(ResourceUtils.getIdId(mContext,"im_icon"));
		RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams)viewholder.icon.getLayoutParams();
		
		// Square icon a third of the screen minus 20 px: on a 1080 px screen it is 1080/3 - 20 =
		// 340 by 340.
		int width = (screenWidth/3)-20;
		relParams.width = width;
		relParams.height = width;
		viewholder.icon.setLayoutParams(relParams);
		
		LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// The MATCH_PARENT width is replaced here, so each item is two fifths of the screen wide,
		// for example 1080*2/5 = 432 px, and the height stays WRAP_CONTENT.
		lineParams.width = screenWidth *2/5;
		mView.setLayoutParams(lineParams);
		
		if(itemHeight == 0){
			mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                	// Removing the listener first makes it run once per view, so later layout
                	// passes cannot report the height again.
                	mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                	itemHeight = mView.getMeasuredHeight();
                	if(heightCallBack != null){
                		// The callback gets the measured height plus 20, for example 300 becomes
                		// 320.
                		heightCallBack.setHeight(itemHeight+20);
                	}
                }
            });
		}
		
		return viewholder;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// A bean with a null or empty image URL starts no image load for this holder.
		ShopContentBean bean = mDataList.get(position);
		if(!WalletUtils.isNullOrEmpty(bean.image)){
			ImageLoader.getInstance(mContext).load(bean.image, new ImageLoadCallback() {

	            @Override
	            @SuppressLint("NewApi")
				public void loadImage(ImageView view, Bitmap bitmap) {
	                if (bitmap != null) {
	                	view.setImageBitmap(bitmap);
	                	view.setScaleType(ScaleType.FIT_XY);
	                }
	            }
	        }, ((ViewHolder)holder).icon);
		}
		
		
		((ViewHolder)holder).itemLayout.setTag(""+position);
		((ViewHolder)holder).itemLayout.setOnClickListener(this);
		((ViewHolder)holder).nameView.setText(bean.name);
		
		// A single space is written when there is no current price, so a recycled holder does not
		// keep the previous item's price.
		if(!WalletUtils.isNullOrEmpty(bean.price1)){
			((ViewHolder)holder).curPriceView.setText("\uffe5"+bean.price1);
		}else{
			((ViewHolder)holder).curPriceView.setText(" ");
		}
		
		// setFlags replaces every paint flag with strike-through alone, which is why anti-aliasing
		// is switched back on right after it.
		if(!WalletUtils.isNullOrEmpty(bean.price2) && "THMS".equals(shopType)){
			((ViewHolder)holder).oldPriceView.setVisibility(View.VISIBLE);
			((ViewHolder)holder).oldPriceView.setText("\uffe5"+bean.price2);
			((ViewHolder)holder).oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			((ViewHolder)holder).oldPriceView.getPaint().setAntiAlias(true);// 抗锯齿
		}else{
			((ViewHolder)holder).oldPriceView.setVisibility(View.GONE);
		}
		
		if(!WalletUtils.isNullOrEmpty(bean.tips) && "THMS".equals(shopType)){
			((ViewHolder)holder).infoView.setVisibility(View.VISIBLE);
			((ViewHolder)holder).infoView.setText(bean.tips);
			
			// Only this exact tips text gets the gray background; any other non-empty tips text
			// gets the red one.
			if("已售罄".equals(bean.tips)){
				((ViewHolder)holder).infoView.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "qb_half_gray_bg"));
			}else{
				((ViewHolder)holder).infoView.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "qb_half_red_bg"));
			}
		}else{
			((ViewHolder)holder).infoView.setVisibility(View.GONE);
		}
	}

	public int getItemCount() {
		return mDataList.size();
	}


	/**
	 * The view fields are filled in by onCreateViewHolder after construction, not by this
	 * constructor.
	 */
	@SuppressLint("NewApi")
	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		LinearLayout itemLayout;
		ImageView icon;
		TextView nameView,curPriceView,oldPriceView,infoView;
        public ViewHolder(View v) {
            super(v);
        }
    }
}

/*
 * Lays out WalletH5AppInfo entries as RecyclerView cells, each with an icon, an optional sub-icon,
 * a name and a short description. setData replaces the list and forces a rebind.
 * onCreateViewHolder sizes each cell from the screen width and the entry count, and
 * onBindViewHolder fills the cell and stores its position as a string tag. The adapter is the
 * click listener of every cell and turns that tag back into an index to open the entry through
 * HomeUtil. A cell created while no height is known is measured after layout, and its height plus
 * 100 goes to the ViewHeightCallBack if one is set.
 */
package com.ixtefen.plugin.walletView;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtefen.plugin.model.WalletH5AppInfo;
import com.ixtefen.plugin.utils.ImageLoadCallback;
import com.ixtefen.plugin.utils.ImageLoader;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

import java.util.ArrayList;

public class JXFWRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private ArrayList<WalletH5AppInfo> mDataList = new ArrayList<WalletH5AppInfo>();
    private LayoutInflater mInflater;
    int screenWidth;
    /**
     * Shared by all holders; it stays 0 until a cell has been laid out, and each holder created
     * while it is still 0 registers its own layout listener.
     */
    int itemHeight;
    /**
     * Optional; while null, the measured height is only kept in itemHeight.
     */
    ViewHeightCallBack heightCallBack;
    
    public JXFWRecycleAdapter(Context context) {
    	super();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        screenWidth = WalletUtils.getScreenSize(mContext)[0];//获取屏幕宽度
    }
    
    public void setViewHeightCallBack(ViewHeightCallBack call){
    	heightCallBack = call;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

    	LinearLayout layout;
    	ImageView icon;
    	ImageView subIcon;
    	TextView name;
    	TextView expand;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }   
    
    /**
     * The argument must be an ArrayList of WalletH5AppInfo or the cast fails; its elements are
     * copied into the adapter's own list, so clearing the caller's list later does not change what
     * is shown.
     */
    public void setData(Object data){
    	this.mDataList.clear();
        this.mDataList.addAll((ArrayList<WalletH5AppInfo>)data);
        this.notifyDataSetChanged();
    }
    
	@Override
	public void onClick(View v) {
		//服务的点击事件
		int pos = Integer.parseInt((String) v.getTag());
		// The tag is the decimal position string written in onBindViewHolder, so a tag of "2"
		// selects the third entry.
		WalletH5AppInfo h5info = mDataList.get(pos);
		HomeUtil.funcationNextPage(mContext,h5info,null);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final LinearLayout view = (LinearLayout) mInflater.inflate(
                ResourceUtils.getLayoutId(mContext, "qb_jxfw_item_layout"), parent, false);
		
        ViewHolder holder = new ViewHolder(view);
        holder.layout = view;
        holder.name = (TextView) view.findViewById(ResourceUtils.getIdId(mContext, "tv_name"));
        holder.expand = (TextView) view.findViewById(ResourceUtils.getIdId(mContext, "tv_expand"));
        holder.icon = (ImageView) view.findViewById(ResourceUtils.getIdId(mContext, "im_icon"));
        holder.subIcon = (ImageView) view.findViewById(ResourceUtils.getIdId(mContext, "sub_icon"));
        //设置Item宽度
        ViewGroup.LayoutParams item_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With three or four entries the cells split the screen width minus 20dp evenly: on a 1080
        // px screen at density 3, four entries get (1080 - 60) / 4 = 255 px each. Any other count
        // gives each cell a quarter of the width plus 10 px, which is 280 px there, so five or
        // more cells run past the screen edge.
        if(mDataList.size() == 3 || mDataList.size() == 4){
        	item_params.width = (screenWidth - WalletUtils.dpToPx(mContext, 20)) / mDataList.size();
        }else{
        	item_params.width = screenWidth / 4 + 10;
        }
        view.setLayoutParams(item_params);
        
        // The cast requires im_icon to sit inside a RelativeLayout in the item layout.
        RelativeLayout.LayoutParams params_ic = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
        // Scales a 45-unit icon against a 375-unit-wide reference screen; multiplying before
        // dividing keeps integer precision, e.g. 45 * 1080 / 375 = 129 px.
        params_ic.width = 45 * screenWidth / 375;
        params_ic.height = 45 * screenWidth / 375;
        holder.icon.setLayoutParams(params_ic);
        LogUtils.log("params_ic.width:"+params_ic.width);
        LogUtils.log("params_ic.height:"+params_ic.height);
        // 获取item高度
        if (itemHeight == 0) {
        	// The listener unregisters itself on the first layout pass, so the height is read
        	// after measurement and is reported once rather than on every later layout.
        	view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// 移除监听
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// 获取item真实高度
					itemHeight = view.getMeasuredHeight();
					if (heightCallBack != null) {
						heightCallBack.setHeight(itemHeight + 100);
					}
				}
			});
        }
        
        return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if(mDataList.size() == 0){
			return;
		}
		final WalletH5AppInfo h5info = mDataList.get(position);
		
		//获取图标
        ((ViewHolder)holder).icon.setImageDrawable(null);
        // The icon was cleared just before, so a recycled holder does not keep the previous
        // entry's image while this one loads or when this entry has no URL.
        if (!WalletUtils.isNullOrEmpty(h5info.appIconUrl)) {
			((ImageLoader.getInstance(mContext))).load(h5info.appIconUrl, new ImageLoadCallback() {
				@Override
				public void loadImage(ImageView image, Bitmap bitmap) {
					if (bitmap != null) {
						image.setScaleType(ImageView.ScaleType.FIT_XY);
						image.setImageBitmap(bitmap);
					}
				}
			}, ((ViewHolder)holder).icon);
		}
        
        //获取子图标
        if (!WalletUtils.isNullOrEmpty(h5info.appSubIconUrl)) {
        	((ImageLoader.getInstance(mContext))).load(h5info.appSubIconUrl, new ImageLoadCallback() {
				@Override
				public void loadImage(ImageView image, Bitmap bitmap) {
					if (bitmap != null) {
						image.setImageBitmap(bitmap);
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
			}, ((ViewHolder)holder).subIcon);
        	((ViewHolder)holder).subIcon.setVisibility(View.VISIBLE);
		}else{
			((ViewHolder)holder).subIcon.setVisibility(View.INVISIBLE);
		}
        
    	//名称
        if (!WalletUtils.isNullOrEmpty(h5info.appName)) {
        	((ViewHolder)holder).name.setText(h5info.appName);
		}else{
			((ViewHolder)holder).name.setText(" ");
		}
        //简介
        if (!WalletUtils.isNullOrEmpty(h5info.appExtDesc)) {
        	((ViewHolder)holder).expand.setText(h5info.appExtDesc);
		}else{
			((ViewHolder)holder).expand.setText(" ");
		}
        
        ((ViewHolder)holder).layout.setTag(""+position);
        ((ViewHolder)holder).layout.setOnClickListener(this);
	}

	/**
	 * Item widths depend on the entry count, so holders are only reused for the same count.
	 */
	@Override
	public int getItemViewType(int position) {
		// Returning the count as the type means that a change from, say, 4 to 5 entries gives a
		// new type, so RecyclerView creates fresh holders with the new width instead of rebinding
		// the old ones.
		return mDataList.size();
	}

	@Override
	public int getItemCount() {
		return mDataList.size();
	}

}

/*
 * Shows at most four ShopContentBean items in a RecyclerView, each with a square image, a name and
 * a current price. For the "THMS" type, each cell also shows a struck-through old price and a tip
 * badge. setData stores the type and list, then forces a rebind, and onBindViewHolder fills each
 * cell and stores its position as a string tag. The adapter is the click listener of every cell
 * and turns that tag back into an index to pass the item's detail URL and name to
 * HomeUtil.shopNextPage.
 */
package com.ixtefen.plugin.walletView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtefen.plugin.model.ShopContentBean;
import com.ixtefen.plugin.utils.ImageLoadCallback;
import com.ixtefen.plugin.utils.ImageLoader;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

import java.util.ArrayList;

public class ShopRecycleGridAdapter extends ShopBaseAdapter implements View.OnClickListener {

    private Context mContext;
    private ArrayList<ShopContentBean> mDataList = new ArrayList<ShopContentBean>();
    private LayoutInflater mInflater;
    int screenWidth;
    /**
     * Empty until setData is called; only the value "THMS" makes the old price and the tip
     * visible.
     */
    String shopType ="";
    
    public ShopRecycleGridAdapter(Context context) {
    	super();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        screenWidth = WalletUtils.getScreenSize(mContext)[0];//获取屏幕宽度
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

    	LinearLayout layout;
    	ImageView icon;
    	TextView name;
    	TextView curPrice;
    	TextView oldPrice;
    	TextView info;
    	
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The type is stored before notifyDataSetChanged so that the rebind already sees it; data must
     * be an ArrayList of ShopContentBean or the cast fails.
     */
    @Override
    public void setData(Object data,String type){
    	shopType = type;
    	this.mDataList.clear();
        this.mDataList.addAll((ArrayList<ShopContentBean>)data);
        this.notifyDataSetChanged();
    }
    
	@Override
	public void onClick(View v) {
		//服务的点击事件
		int pos = Integer.parseInt((String) v.getTag());
		// Parses the position tag set in onBindViewHolder back into an index.
		ShopContentBean bean = mDataList.get(pos);
		String url = bean.detail_url;
		HomeUtil.shopNextPage(mContext,url,bean.name);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout view = (LinearLayout) mInflater.inflate(
                ResourceUtils.getLayoutId(mContext, "qb_shop_item_layout"), parent, false);
		
        ViewHolder holder = new ViewHolder(view);
        holder.layout = view;
        holder.name = (TextView) view.findViewById(ResourceUtils.getIdId(mContext, "tv_name"));
        holder.curPrice = (TextView) view.findViewById(ResourceUtils.getIdId(mContext, "tv_curprice"));
        holder.oldPrice = (TextView) view.findViewById(ResourceUtils.getIdId(mContext, "tv_oldprice"));
        holder.info = (TextView) view.findViewById(ResourceUtils.getIdId(mContext, "tv_info"));
        holder.icon = (ImageView) view.findViewById(ResourceUtils.getIdId(mContext, "im_icon"));
        
        // The cast requires im_icon to sit in a RelativeLayout; the image is a square one third of
        // the screen wide plus 20 px, e.g. 1080 / 3 + 20 = 380 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
        params.width = screenWidth / 3 + 20;
        params.height = screenWidth / 3 + 20;
        holder.icon.setLayoutParams(params);
        
        return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// No empty-list check is made here: RecyclerView binds only positions below getItemCount,
		// so the index is within the list.
		final ShopContentBean bean = mDataList.get(position);
		//获取图标
        if (!WalletUtils.isNullOrEmpty(bean.image)) {
        	((ImageLoader.getInstance(mContext))).load(bean.image, new ImageLoadCallback() {
				@Override
				public void loadImage(ImageView image, Bitmap bitmap) {
					// A null bitmap leaves the image view as it was.
					if (bitmap != null) {
						image.setImageBitmap(bitmap);
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
			}, ((ViewHolder)holder).icon);
		}
        
        ((ViewHolder)holder).layout.setTag(""+position);
        ((ViewHolder)holder).layout.setOnClickListener(this);
        
    	//名称
       	((ViewHolder)holder).name.setText(bean.name);
        //当前价格
        if (!WalletUtils.isNullOrEmpty(bean.price1)) {
        	((ViewHolder)holder).curPrice.setText("￥"+ bean.price1);
		}else{
			((ViewHolder)holder).curPrice.setText(" ");
		}
        //原价格
        if(!WalletUtils.isNullOrEmpty(bean.price2) && "THMS".equals(shopType)){
        	((ViewHolder)holder).oldPrice.setVisibility(View.VISIBLE);
        	((ViewHolder)holder).oldPrice.setText("￥"+ bean.price2);
            // 设置中划线并加清晰
        	((ViewHolder)holder).oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
) ;
        	((ViewHolder)holder).oldPrice.getPaint().setAntiAlias(true);
        }else{
        	((ViewHolder)holder).oldPrice.setVisibility(View.GONE);
        }
        //备注价格
        if(!WalletUtils.isNullOrEmpty(bean.tips) && "THMS".equals(shopType)){
        	((ViewHolder)holder).info.setVisibility(View.VISIBLE);
        	((ViewHolder)holder).info.setText(bean.tips);
        	// A tip of exactly "已售罄" gets the gray background; every other tip gets the red one.
        	if("已售罄".equals(bean.tips)){
        		((ViewHolder)holder).info.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "qb_half_gray_bg"));
        	}else{
        		((ViewHolder)holder).info.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "qb_half_red_bg"));
        	}
        }else{
        	((ViewHolder)holder).info.setVisibility(View.GONE);
        }
	}

	@Override
	public int getItemCount() {
		// Caps the grid at four cells: with six items, only positions 0 to 3 are bound, so only
		// those can be tapped.
		if(mDataList.size() > 4){
			return 4;
		}else {
			return mDataList.size();
		}
	}

}

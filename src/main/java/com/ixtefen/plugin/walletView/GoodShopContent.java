/*
 * Builds one shop section view: a banner image above a RecyclerView whose layout and adapter
 * depend on the style string given at construction. The value "array" selects a two-column
 * FullyGridLayoutManager with ShopRecycleGridAdapter. Any other value, null included, selects a
 * horizontal list with ShopRecycleHorziontalAdapter. setData then loads the banner and stores its
 * link as the view tag for the click handler. It also hands the content list to the adapter.
 */
package com.ixtefen.plugin.walletView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtefen.plugin.model.SubjectActivityListBean;
import com.ixtefen.plugin.utils.ImageLoadCallback;
import com.ixtefen.plugin.utils.ImageLoader;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

/**
 * Description : 好店单条的布局
 */

public class GoodShopContent {
    Context context;
    RecyclerView recyclerView;
    ImageView banner;
    String type;
    RelativeLayout rootLayout;
    ShopBaseAdapter adapter;
    SubjectActivityListBean data;

    public GoodShopContent(Context mContext, String mType) {
        this.context = mContext;
        this.type = mType;
        initView();
    }

    @SuppressLint("NewApi")
    public void initView(){
        // Both layouts are inflated without a parent and must contain the ic_top and
        // shop_recyclerview ids for the casts that follow.
        if ("array".equals(type)) {
            rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"qb_shop_grid_layout"),null);
            banner = (ImageView) rootLayout.findViewById(ResourceUtils.getIdId(context,"ic_top"));
            recyclerView = (RecyclerView) rootLayout.findViewById(ResourceUtils.getIdId(context,"shop_recyclerview"));
            GridLayoutManager layoutManager = new FullyGridLayoutManager(context,2);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ShopRecycleGridAdapter(context);
        }else{
            rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"qb_shop_hor_layout"),null);
            banner = (ImageView) rootLayout.findViewById(ResourceUtils.getIdId(context,"ic_top"));
            recyclerView = (RecyclerView) rootLayout.findViewById(ResourceUtils.getIdId(context,"shop_recyclerview"));
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
            mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(mLinearLayoutManager);
            adapter = new ShopRecycleHorziontalAdapter(context);
            ((ShopRecycleHorziontalAdapter)adapter).setViewHeightCallBack(new ViewHeightCallBack() {
                @Override
                public void setHeight(int viewHeight) {
                    if(!heightApplied){
                        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        para.height = viewHeight;
                        recyclerView.setLayoutParams(para);
                        heightApplied = true;
                    }
                }
            });
        }
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setData sets the tag only when a url is present; without it the click does
                // nothing. A missing or empty section name is replaced by a single space before
                // the next page opens.
                Object tag = v.getTag();
                if(tag == null)return;
                String url = (String) tag;
                String name;
                if(data == null||WalletUtils.isNullOrEmpty(data.name)){
                    name = " ";
                }else{
                    name = data.name;
                }
                HomeUtil.shopNextPage(context,url,name);
            }
        });
        recyclerView.setAdapter(adapter);
        if("array".equals(type)){
            // Gives every grid cell one pixel of right and bottom offset, leaving thin gaps
            // between cells.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(0,0,1,1);
                }
            });
        }
        // Banner height is taken from setBinnerHeight; the width stays as inflated.
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        para.height = setBinnerHeight(context);
        banner.setLayoutParams(para);
    }

    /**
     * Set once by the height callback and never reset.
     */
    boolean heightApplied;

    /**
     * Scales the first value from WalletUtils.getScreenSize by 210/375 and truncates. Example:
     * 1080 gives 1080 × 0.56 = 604.8, returned as 604.
     */
    public static int setBinnerHeight(Context context){
        return (int) (WalletUtils.getScreenSize(context)[0] * (210f/375f));
    }

    public View getView() {
        return rootLayout;
    }

    public void setData(SubjectActivityListBean childListBean) {
        // A null bean returns early, leaving the earlier data and views as they were.
        if(childListBean==null)return;
        this.data = childListBean;
        if(!WalletUtils.isNullOrEmpty(childListBean.bannerurl)){
            ImageLoader.getInstance(context).load(childListBean.bannerurl,
                    new ImageLoadCallback() {
                        @Override
                        public void loadImage(ImageView image, Bitmap bmp) {
                            // A null bitmap leaves the image untouched. A loaded bitmap is
                            // stretched with FIT_XY to fill the fixed-height banner.
                            if(bmp!= null){
                                image.setImageBitmap(bmp);
                                image.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                        }
                    },banner);
            // The banner becomes visible as soon as a URL is present, before the image has loaded.
            banner.setVisibility(View.VISIBLE);
        }else
            banner.setVisibility(View.GONE);

        if (!WalletUtils.isNullOrEmpty(childListBean.url)) {
            banner.setTag(""+childListBean.url);
        }
        // The bean's content list and type are passed on unchanged; how they are drawn depends on
        // the adapter chosen in initView.
        adapter.setData(childListBean.content, childListBean.type);
    }

}

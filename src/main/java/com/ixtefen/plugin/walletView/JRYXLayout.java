/*
 * Drives a carousel section: a header title, a ViewPager of item images with a scaling page
 * transformer, and text fields for the titles, price and tips of the selected page. setData stores
 * the model and hides the whole section when the list is null or empty. Otherwise it loads the
 * list into the inner adapter, selects page 0 and calls onPageSelected directly so the text
 * updates without a swipe. The adapter builds one ImageView per page, loads its image
 * asynchronously and opens the item's detail_url in the web activity on tap. initView must run
 * before setData, because setData uses every field initView assigns.
 */
package com.ixtefen.plugin.walletView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtefen.plugin.activity.WalletWebAppActivity;
import com.ixtefen.plugin.model.OptimizationItemModel;
import com.ixtefen.plugin.model.TodaySelectModel;
import com.ixtefen.plugin.utils.ImageLoadCallback;
import com.ixtefen.plugin.utils.ImageLoader;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;
import com.ixtefen.plugin.views.FlashTextView;

import java.util.ArrayList;

/**
 * Listens to its own pager; only onPageSelected does any work.
 */
public class JRYXLayout implements ViewPager.OnPageChangeListener {

    Context context;
    FlashTextView infoText;
    TextView nameText;
    TextView title1Text;
    TextView title2Text;
    TextView title3Text;
    TextView priceText;
    TextView pageCountText;
    TextView curPageText;
    RelativeLayout todayLayout;
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    /**
     * Holds the model from the last setData with a non-empty list. onPageSelected reads this list
     * by index, so it has to match what the adapter shows.
     */
    TodaySelectModel todaySelectModel;

    public JRYXLayout(Context context, LinearLayout selectLayout) {
        this.context = context;
        initView(selectLayout);
    }

    @SuppressLint("NewApi")
    public void initView(View selectLayout) {
        todayLayout = (RelativeLayout) selectLayout.findViewById(ResourceUtils.getIdId(context, "today_layout"));
        nameText = (TextView) selectLayout.findViewById(ResourceUtils.getIdId(context, "tv_name"));
        infoText = (FlashTextView) selectLayout.findViewById(ResourceUtils.getIdId(context, "tv_info"));
        pageCountText = (TextView) selectLayout.findViewById(ResourceUtils.getIdId(context, "tv_pagecount"));
        curPageText = (TextView) selectLayout.findViewById(ResourceUtils.getIdId(context, "tv_curpage"));
        viewPager = (ViewPager) selectLayout.findViewById(ResourceUtils.getIdId(context, "today_viewpager"));
        title1Text = (TextView) selectLayout.findViewById(ResourceUtils.getIdId(context, "tv_title1"));
        title2Text = (TextView) selectLayout.findViewById(ResourceUtils.getIdId(context, "tv_title2"));
        title3Text = (TextView) selectLayout.findViewById(ResourceUtils.getIdId(context, "tv_title3"));
        priceText = (TextView) selectLayout.findViewById(ResourceUtils.getIdId(context, "tv_title4"));
        // Passing true reverses the drawing order of pages while ScalePagerTransformer scales them
        // during scrolling.
        viewPager.setPageTransformer(true, new ScalePagerTransformer());
        int margin = context.getResources().getDimensionPixelSize(
                ResourceUtils.getDimenId(context, "qb_margin"));
        viewPager.setPageMargin(margin);
        adapter = new ViewPagerAdapter(context);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side alive, so swiping back and forth over nearby pages
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        // The cast requires the pager's parent to be a RelativeLayout. The height comes from
        // setBinnerHeight, so the banner keeps its aspect ratio at any screen width.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.height = setBinnerHeight(context);
        viewPager.setLayoutParams(layoutParams);
        viewPager.setOnPageChangeListener(this);
    }

    @SuppressLint("NewApi")
    public void setData(TodaySelectModel model) {
        if (model == null)
            return;
        todaySelectModel = model;
        if (!WalletUtils.isNullOrEmpty(model.optimizationActivitTitle)) {
            nameText.setText(model.optimizationActivitTitle);

        } else {
            nameText.setText("");
        }

        // An empty list only hides the section. The adapter, the stored model and the texts from
        // an earlier non-empty model are left as they were.
        if (null == model.optimizationActivityList || model.optimizationActivityList.size() == 0) {
            todayLayout.setVisibility(View.GONE);
        } else {
            todayLayout.setVisibility(View.VISIBLE);
            OptimizationItemModel itemModel = model.optimizationActivityList.get(0);
            if (!WalletUtils.isNullOrEmpty(itemModel.tips)) {
                infoText.setText(itemModel.tips);
            } else {
                infoText.setText("");
            }
            if (null != model.optimizationActivityList && model.optimizationActivityList.size() > 0) {
                pageCountText.setText("/ " + model.optimizationActivityList.size());
                adapter.setData(model.optimizationActivityList);
            }

            // ViewPager does not notify listeners when it is already on the requested page, hence
            // the direct call, so the titles and price match the first item.
            viewPager.setCurrentItem(0);
            curPageText.setText("1");
            onPageSelected(0);
        }
    }

    @Override
    public void onPageSelected(int i) {
        LogUtils.log("onPageSelected--i:" + i);
        OptimizationItemModel itemModel = todaySelectModel.optimizationActivityList.get(i);
        if (!WalletUtils.isNullOrEmpty(itemModel.title1)) {
            title1Text.setText(itemModel.title1);
        } else {
            title1Text.setText("");
        }

        if (!WalletUtils.isNullOrEmpty(itemModel.title2)) {
            title2Text.setText(itemModel.title2);
        } else {
            title2Text.setText("");
        }

        if (!WalletUtils.isNullOrEmpty(itemModel.title3)) {
            title3Text.setText(itemModel.title3);
        } else {
            title3Text.setText("");
        }

        if (!WalletUtils.isNullOrEmpty(itemModel.price1)) {
            priceText.setText("¥" + itemModel.price1);
        } else {
            priceText.setText("");
        }

        if (!WalletUtils.isNullOrEmpty(itemModel.tips)) {
            infoText.setText(itemModel.tips);
        } else {
            infoText.setText("");
        }
        curPageText.setText("" + (i + 1));
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Pages are built from mOptimizationList, which setData replaces wholesale; getCount follows
     * that list's size.
     */
    class ViewPagerAdapter extends PagerAdapter {
        Context context;
        public ArrayList<OptimizationItemModel> mOptimizationList = new ArrayList<>();
        ArrayList<ImageView> imageViews=new ArrayList<>();


        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }


        @Override
        public int getCount() {
            return mOptimizationList.size();
        }

        public void setData(ArrayList<OptimizationItemModel> optimizationList) {
            if (null != optimizationList) {
                imageViews.clear();
                mOptimizationList.clear();
                mOptimizationList.addAll(optimizationList);
                notifyDataSetChanged();
            }
        }

        /**
         * Returning POSITION_NONE makes ViewPager drop and rebuild every page on
         * notifyDataSetChanged, so new data replaces all old images.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(context);
            container.addView(img);
            try {
                // The view is already in the container, so returning it early still gives
                // ViewPager a valid page, just without an image or click handler.
                if (position < 0 || mOptimizationList.size() == 0)
                    return img;
                final int pos = position;
                String imgUrl = mOptimizationList.get(pos).image;
                // The image loads asynchronously into img. The callback sets the bitmap, stretched
                // with FIT_XY, only when both the bitmap and the view are non-null.
                ImageLoader.getInstance(context).load(imgUrl, new ImageLoadCallback() {
                    @Override
                    public void loadImage(ImageView imageView, Bitmap bitmap) {
                        if (null != bitmap && null != imageView) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }
                }, img);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An index past the end of the list wraps by modulo, e.g. pos 4 with 3
                        // items opens item 1. The list is read at click time, so a tap reflects
                        // the latest setData.
                        int p = pos;
                        if (pos >= mOptimizationList.size()) {
                            p = pos % mOptimizationList.size();
                        }
                        // Items without a detail_url ignore taps.
                        if (WalletUtils.isNullOrEmpty(mOptimizationList.get(p).detail_url)) {
                            return;
                        }
                        Intent intent = new Intent(context, WalletWebAppActivity.class);
                        intent.putExtra("url", mOptimizationList.get(p).detail_url);
                        String mTitle = ResourceUtils.getString(context, "qb_wallet_title");
                        intent.putExtra("title", mTitle);
                        context.startActivity(intent);
                    }
                });
            } catch (Exception e) {

            }
            return img;
        }

        @SuppressLint("NewApi")
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    // banner height is 200/340 of the screen width minus 40dp of margins
    public static int setBinnerHeight(Context context) {
        float bannerHeight = 200.0F, bannerWidth = 340.0F;
        int[] sizes = WalletUtils.getScreenSize(context);
        int width = sizes[0];
        // For example, a width of 1080 px minus a 40 dp margin of 120 px leaves 960, and 960 ×
        // 200/340 ≈ 564.7, which truncates to 564.
        return (int) ((width - WalletUtils.dpToPx(context, 40.0F)) * (bannerHeight / bannerWidth));
    }
}

/*
 * Shows a carousel of ad cards inside a caller-supplied RelativeLayout that already contains a
 * close button, a CycleViewPager and a dots layout, all found by resource ids.
 * showFloatWindowLayout sizes the pager to three quarters of the screen width, with a height four
 * thirds of that width, builds one indicator dot per card, installs the adapter and makes the
 * container visible. The adapter creates each page with a placeholder, loads the card image
 * through ImageLoader, and on click opens WalletWebAppActivity with the card's detail URL and
 * hides the container. A Handler turns the page every sleepTime ms while the container is visible
 * and attached.
 */
package com.ixtefen.plugin.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtefen.plugin.activity.WalletWebAppActivity;
import com.ixtefen.plugin.model.WalletCarouselInfo;
import com.ixtefen.plugin.utils.ImageLoadCallback;
import com.ixtefen.plugin.utils.ImageLoader;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

import java.util.ArrayList;
import java.util.List;

public class AdDialog  {
	
	/**
	 * Only the reference is kept; it is read again on every click and page creation, so the
	 * positions stored in tags must remain valid indexes into it.
	 */
	ArrayList<WalletCarouselInfo> cards;
	RelativeLayout container;
	Context context;
	
	/**
	 * These defaults are replaced in showFloatWindowLayout before the adapter is created, and
	 * instantiateItem sizes each page with them.
	 */
	int adWidth=240;
	int adHeight=360;
	
	/**
	 * Milliseconds between automatic page turns, and also the first delay after each reset.
	 */
	int sleepTime = 5000;
	final int MSG_SCROLL = 0;
	final int MSG_RESET = 1;
	
	CycleViewPager viewPager;
	MyViewPagerAdapter adapter;
	
	/**
	 * new Handler() binds to the Looper of the thread that constructs AdDialog, so construction
	 * belongs on the main thread; exceptions in handling are swallowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
			switch (msg.what) {
			// Each MSG_SCROLL advances one page and schedules the next, so the chain keeps itself
			// going. With one page, or once the carousel is closed, it stops. While viewPager is
			// null it keeps rescheduling.
			case MSG_SCROLL: // 图片滚动
				if(container.getVisibility()!=View.VISIBLE){
					return;
				}
				if(viewPager==null){
					sendEmptyMessageDelayed(MSG_SCROLL, sleepTime);
					return;
				}
				if (adapter==null || adapter.getCount()==1) {
					return;
				}
				int currentItem = viewPager.getCurrentItem();
				viewPager.setCurrentItem(currentItem + 1);
				sendEmptyMessageDelayed(MSG_SCROLL, sleepTime);
				break;
			// MSG_RESET removes any pending scroll before scheduling one, so repeated resets such
			// as re-attach events keep a single chain instead of stacking several.
			case MSG_RESET:
				if(viewPager==null){
					removeMessages(MSG_SCROLL);// 移除待处理的滚动消息
					sendEmptyMessageDelayed(MSG_SCROLL, sleepTime);
					return;
				}
				if (adapter==null || adapter.getCount()==1) {
					return;
				}
				removeMessages(MSG_SCROLL);// 移除待处理的滚动消息
				sendEmptyMessageDelayed(MSG_SCROLL, sleepTime);
				break;
			}
			}catch(Exception e){
			}
			super.handleMessage(msg);
		};
	};
	
	public AdDialog(Context context,ArrayList<WalletCarouselInfo> cards, RelativeLayout container){
		this.context=context;
		this.cards=cards;
		this.container=container;
	}
	
	public void showFloatWindowLayout(){
		// A null or empty list returns before the container is touched, leaving its visibility
		// unchanged.
		if(this.cards==null || this.cards.size()==0){
			return;
		}
		
		// The empty listener makes the container clickable, so taps on its blank area are consumed
		// instead of reaching the views behind it.
		container.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}
		});
		
		ImageView imageView_close=(ImageView)container.findViewById(ResourceUtils.getIdId(context,"close_im"));
		imageView_close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Hiding the container also ends auto-scroll, because the next MSG_SCROLL finds it
				// not visible and schedules nothing.
				container.setVisibility(View.GONE);
			}
		});
		viewPager=(CycleViewPager)container.findViewById(ResourceUtils.getIdId(context,"viewpager"));
		RelativeLayout.LayoutParams viewpagerLayoutParams=(RelativeLayout.LayoutParams)viewPager.getLayoutParams();
		// Example: on a 1080 px wide screen pwidth is 810, and getImageHeight gives 810 * 480 /
		// 360 = 1080.
		int pwidth=WalletUtils.getScreenSize(context)[0]*3/4;
		adWidth=pwidth;
		adHeight=getImageHeight(pwidth);
		viewpagerLayoutParams.width=adWidth;
		viewpagerLayoutParams.height=adHeight;
		viewPager.setLayoutParams(viewpagerLayoutParams);
		
		List<ImageView> viewList = new ArrayList<ImageView>();
		for (int i = 0; i < cards.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
			imageView.setTag(""+i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int i = Integer.parseInt((String)arg0.getTag());
					WalletCarouselInfo carouselInfo = cards.get(i);
					Intent it=new Intent(context, WalletWebAppActivity.class);
					String navType=carouselInfo.navType;
					if(!WalletUtils.isNullOrEmpty(navType)){
						it.putExtra("navType", navType);
					}
					LogUtils.logWithTag("ouou", "跳转地址urlString:"+carouselInfo.imageDetailUrl);
			        it.putExtra("url",carouselInfo.imageDetailUrl);
			        it.putExtra("title","详情");
					context.startActivity(it);
					container.setVisibility(View.GONE);
				}
			});
			viewList.add(imageView);
		}
		
		// points
		LinearLayout pointslayout = (LinearLayout)container.findViewById(ResourceUtils.getIdId(context,"viewpager_points_layout"));
		// One dot per card; all start with the same drawable until resetViewPoints marks the
		// current one.
		pointViews = new ImageView[cards.size()];
		for (int i = 0; i < cards.size(); i++) {
			pointViews[i]=new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	    layoutParams.leftMargin=10;
    	    layoutParams.rightMargin=10;
			pointViews[i].setImageResource(ResourceUtils.getDrawableId(context,"qb_wxwallet_point_curent"));
			pointslayout.addView(pointViews[i],layoutParams);
		}

        // The dots follow the pager's current item through this callback, and resetViewPoints maps
        // positions past the card count back with modulo.
        viewPager.registerCallBack(new CycleViewPager.RefreshPoint() {
            @Override
            public void resetPoint() {
        	int index = viewPager.getCurrentItem();
            resetViewPoints(index);
            }
        });
		
		adapter = new MyViewPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		// With a single card, swiping is turned off and the dots are hidden with INVISIBLE, which
		// keeps their space in the layout.
		if(cards.size()==1){
			viewPager.setCanScroll(false);
			pointslayout.setVisibility(View.INVISIBLE);
		}

		if (cards.size() > 0) {
			viewPager.setCurrentItem(0);
			resetViewPoints(0);
		}
		
		container.setVisibility(View.VISIBLE);
		
		// Starts auto-scroll. The first page change comes sleepTime ms later. Leaving the screen
		// stops it, and coming back starts it again.
		if(cards.size()>1){
			mHandler.sendEmptyMessage(MSG_RESET);// 重置,从头开始
			container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					mHandler.sendEmptyMessage(MSG_RESET);
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					mHandler.removeMessages(MSG_SCROLL);
				}
			});
		}
	}
	
	ImageView[] pointViews;
	
	/**
	 * Requires pointViews from showFloatWindowLayout. Example: with 3 cards, position 4 gives 4 %
	 * 3 = 1, so dot 1 is highlighted and the others are normal.
	 */
	public void resetViewPoints(int currentPosition){
		for (int i = 0; i < cards.size(); i++) {
			if(currentPosition%(cards.size())==i){
				pointViews[i].setImageResource(ResourceUtils.getDrawableId(context,"qb_float_current_point"));	
			}else{
				pointViews[i].setImageResource(ResourceUtils.getDrawableId(context,"qb_float_normal_point"));
			}
		}
	}
	
	/**
	 * The count comes from the list size, which equals the card count, while each page view is
	 * built fresh in instantiateItem.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<ImageView> mListViews;

		public MyViewPagerAdapter(List<ImageView> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Exceptions while removing a page view are ignored.
			try{container.removeView((View) object);}catch (Exception e) {}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(context);
			// The placeholder stays, shown FIT_CENTER, until a bitmap arrives; a null bitmap
			// leaves it in place.
			imageView.setImageResource(ResourceUtils.getDrawableId(context,"qb_error_ad"));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(adWidth,adHeight));
			// The position is stored as a text tag and parsed back on click to index cards.
			imageView.setTag(""+position);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int i = Integer.parseInt((String)arg0.getTag());
					WalletCarouselInfo carouselInfo = AdDialog.this.cards.get(i);
					Intent it=new Intent(AdDialog.this.context, WalletWebAppActivity.class);
					String navType=carouselInfo.navType;
					if(!WalletUtils.isNullOrEmpty(navType)){
						it.putExtra("navType", navType);
					}
					LogUtils.logWithTag("ouou", "跳转地址urlString:"+carouselInfo.imageDetailUrl);
			        it.putExtra("url",carouselInfo.imageDetailUrl);
			        it.putExtra("title","详情");
					AdDialog.this.context.startActivity(it);
					AdDialog.this.container.setVisibility(View.GONE);
				}
			});
			// The page is inserted at child index 0 of the pager.
			container.addView(imageView, 0);
			final String imageUrl = cards.get(position).imageUrl;
			if(!WalletUtils.isNullOrEmpty(imageUrl)){
				ImageLoader.getInstance(context).load(imageUrl,new ImageLoadCallback(){

					@Override
					public void loadImage(ImageView imageView, Bitmap photo) {
						// FIT_XY stretches the loaded bitmap to the full adWidth by adHeight page.
						if(photo!=null){
							 imageView.setImageBitmap(photo);
							 imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
						}
					}}, imageView);
			}
			return imageView;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key object.
			return arg0 == arg1;
		}

	}
   
	/**
	 * Height is width * 480 / 360, four thirds of the width, truncated to int; 360 gives 480.
	 */
	public int getImageHeight(int width){
		return (int) (width*480.0F/360.0F);
	}
	
}

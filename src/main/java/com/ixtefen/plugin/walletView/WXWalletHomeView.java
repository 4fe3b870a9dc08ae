/*
 * Shows a wallet home screen: it builds a signed walletGate request URL from the launch bundle,
 * inflates the home layout with its section layouts inside an elastic scroll view, and fills those
 * sections from a WalletGateModel. The constructor runs initData before initViews, because
 * initViews starts the request and keys the cache by merchantId and userId. Cached data, or an
 * empty model when there is none, is shown first. A successful response replaces it, updates
 * member id and token in Constants, rewrites the cache and may open the floating ad dialog once.
 * Pull-to-refresh and refreshFromWeb send the same request again; refreshFromWeb also shows a
 * progress dialog.
 */
package com.ixtefen.plugin.walletView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtefen.plugin.callback.RequestCallback;
import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.model.WalletGateModel;
import com.ixtefen.plugin.model.WalletH5AppInfo;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.CacheUtils;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;
import com.ixtefen.plugin.views.AdDialog;
import com.ixtefen.plugin.views.ElasticScrollView;

import java.io.IOException;

public class WXWalletHomeView extends BaseView implements ElasticScrollView.CallBack,ElasticScrollView.OnRefreshListener,RedPointClickCallBack {

	Context context2;
	Intent intent2;
	WalletGateModel walletModel;
	ElasticScrollView scrollView;
	LinearLayout mainLayout;
	RelativeLayout rootLayout;
	final int requestCode = 101;
	String refreshUrl = null;
	String merchantId = null;
	public String userId;
	int screenWidth, screenHeight;
	TitleLayout titleLayout ;
	JRYXLayout jryxLayout;
	GoodShopLayout goodShopLayout ;
	JXFWLayout jxfwLayout ;
	LotteryLayout lotteryLayout;
	RelativeLayout floatWindowLayout;
	boolean adDialogShown;
	public static final int refreshFromWeb = 0x71;
	private ResultReceiver mCallback;
	public static final String STATUS = "STATUS";
	/**
	 * 设置是否已经加载过data
	 */
	boolean dataLoaded = false;
	/**
	 * Set at the end of initViews, after the first fill from cache or from the empty model.
	 */
	boolean viewsReady = false;

	public WXWalletHomeView(Context context, Intent intent) {
		super(context, intent);
		context2 = context;
		intent2 = intent;
		this.pageType = 1;
		// Must run before initViews, since refresh posts refreshUrl and the cache key is built
		// from merchantId and userId.
		initData(intent2.getBundleExtra("data"));
		initViews();
	}
	/**
	 * Builds the walletGate request URL from the "data" bundle, which must not be null. Each value
	 * is URL-encoded; a missing key appends the text "null".
	 */
	public void initData(Bundle intent) {
		String realName = intent.getString("key_real_name");
		String cardType = intent.getString("key_card_type");
		String cardNo = intent.getString("key_card_no");
		String mobileNo = intent.getString("key_mobile_no");
		String bankCardNo = intent.getString("key_bank_card_no");
		String bankCardPhone = intent.getString("key_bank_card_phone");
		merchantId = intent.getString("key_merchant_id");
		userId = intent.getString("key_user_id");
		Constants.merchantId = merchantId;
		String sign = intent.getString("sign");
		StringBuffer url = new StringBuffer();
		// Parameters follow a fixed order, ending with sign, giving base +
		// "/api/walletGate?merchantId=...&userId=...&...&sign=...".
		url.append(Constants.getCurrUrl()).append("/api/walletGate").append("?");
		url.append("merchantId=").append(Uri.encode(merchantId));
		url.append("&userId=").append(Uri.encode(userId));
		url.append("&realName=").append(Uri.encode(realName));
		url.append("&cardType=").append(Uri.encode(cardType));
		url.append("&cardNo=").append(Uri.encode(cardNo));
		url.append("&mobileNo=").append(Uri.encode(mobileNo));
		url.append("&bankCardNo=").append(Uri.encode(bankCardNo));
		url.append("&bankCardPhone=").append(Uri.encode(bankCardPhone));
		url.append("&sign=").append(Uri.encode(sign));
		refreshUrl = url.toString();
		// only the endpoint is logged, the query carries personal data and the signature
		LogUtils.logWithTag("ouou", "refreshURL:" + Constants.getCurrUrl() + "/api/walletGate");
	}

	protected void initViews() {
		// Inflated without a parent and then added to this view, so the findViewById lookups below
		// resolve inside it.
		rootLayout= (RelativeLayout) LayoutInflater.from(context2).inflate(ResourceUtils.getLayoutId(context2,"qb_wallet_home"),null);
		addView(rootLayout);
		if (!WalletUtils.checkNetworkAvailable(context2)) {
		}
		WindowManager wm = (WindowManager) context2.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// Stored as width*height, for example "1080*1920".
		Constants.setScreenXY(screenWidth + "*" + screenHeight);

		// May be null when the host passed no receiver; sendCallBack checks for that.
		mCallback = intent2.getParcelableExtra("key_receiver");
		scrollView = (ElasticScrollView) findViewById(ResourceUtils.getIdId(context2,"scrollview"));
		mainLayout = (LinearLayout) LayoutInflater.from(context2).inflate(ResourceUtils.getLayoutId(context2,"qb_wallet_home_main"), null);
		
		// Each section layout is given mainLayout before mainLayout is placed in the scroll view.
		jryxLayout = new JRYXLayout(context2, mainLayout);
		jxfwLayout = new JXFWLayout(context2, mainLayout);
		lotteryLayout = new LotteryLayout(context2, mainLayout);
		goodShopLayout = new GoodShopLayout(context2, mainLayout);
		scrollView.addChild(mainLayout);
		scrollView.registerCallBack(this);
		scrollView.setonRefreshListener(this);
		// The request starts before the cache is read; whenever it succeeds, setSucceedData
		// replaces the current model.
		refresh();
		// 有缓存显示
		WalletGateModel walletModel = CacheUtils.readWalletCache(context2, merchantId + "-" + userId);
		if (walletModel != null) {
			LogUtils.logWithTag("ouou", "有缓存");
			this.walletModel = walletModel;
			this.walletModel.refreshURL = refreshUrl;
			// The cache flag keeps showAdDialog from running for cached data.
			this.walletModel.isgetFromCache = true;
			setViewsData();
		}else{
			// With no cache, an empty data model is used, so the sections get null fields instead
			// of the error toast.
			initWalletCacheData();
		}
		viewsReady = true;
	}

	
	/**
	 * Requires walletModel to be set; fills title, featured services, today, lottery and shop
	 * sections in that order, then tries the ad dialog.
	 */
	public void setViewsData(){
		if(walletModel.data==null){
			// 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context2, "获取数据错误", 0).show();
			return;
		}
		//titleLayout
		setTitleViewData();

		// jxfLayout
		setJXFVViewData();

		setTodayViewData();

		setLotteryViewData();

		setShopViewData();

		showAdDialog();
	}


	@Override
	public void stopScroll() {
	}

	@Override
	public void startScroll() {
	}


	public void setTitleViewData() {
		// TitleLayout is created on the first fill and reused afterwards; refreshView relies on it
		// existing.
		if(titleLayout==null) {
			titleLayout = new TitleLayout(context2, rootLayout, this);
		}
		titleLayout.setData(walletModel.data.leftWalletH5AppInfos, walletModel.data.functionWalletH5AppInfos);
	}
	
	public void setTodayViewData() {
		jryxLayout.setData(walletModel.data.optimizationActivityMap);
	}

	public void setLotteryViewData() {
		lotteryLayout.setData( walletModel.data.walletExtInfo);
	}
	public void setJXFVViewData() {
		jxfwLayout.setData( walletModel.data.bizMap);
	}
	public void setShopViewData() {
		goodShopLayout.setData( walletModel.data.subjectActivityMap);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed.
		return false;
	}

	public boolean isNeedRefresh() {
		// Only a successful network response sets dataLoaded; cached data does not count.
		if (!dataLoaded) {
			return true;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	public void refresh() {
		// No loading dialog; on failure only the pull-to-refresh indicator is ended, and on
		// success setSucceedData ends it.
		postWithoutLoading(refreshUrl, true, new RequestCallback() {
			@Override
			public <T> void onModel(T object) {
				WalletGateModel walletGateModel = (WalletGateModel) object;
				setSucceedData(walletGateModel);
			}

			@Override
			public void onFailure(BaseModel object) {
				LogUtils.logWithTag("ouou", "onFailure");
				scrollView.onRefreshComplete();
			}
		}, WalletGateModel.class);
	}

	public void refreshWithLoading() {
		post(refreshUrl, true, new RequestCallback() {
			@Override
			public <T> void onModel(T object) {
				scrollView.onRefreshComplete();
				closeProgressDialog();
				WalletGateModel walletGateModel = (WalletGateModel) object;
				setSucceedData(walletGateModel);
			}

			@Override
			public void onFailure(BaseModel object) {
				LogUtils.logWithTag("ouou", "onFailure");
				closeProgressDialog();
			}
		}, WalletGateModel.class);
	}

	/**
	 * A null model or null data leaves the current views untouched but still ends the refresh
	 * indicator; a failed cache write is only printed.
	 */
	public void setSucceedData(WalletGateModel walletGateModel) {
		if (walletGateModel != null && walletGateModel.data != null) {
			Constants.memberUserId = walletGateModel.data.memberUserId;
			Constants.token = walletGateModel.data.token;
			dataLoaded = true;
			scrollView.setVisibility(View.VISIBLE);
			this.walletModel = walletGateModel;
			// Marks the model as live so showAdDialog may run for it.
			this.walletModel.isgetFromCache=false;
			setViewsData();
			try {
				CacheUtils.writeWalletCache(context2, walletGateModel, merchantId + "-" + userId);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		scrollView.onRefreshComplete();
	}

	@Override
	public void refreshView(WalletH5AppInfo walletH5AppInfo) {
		if(walletModel!=null&&walletModel.data!=null){
			if(walletModel.data.leftWalletH5AppInfos!=null){
				for (int i = 0; i < walletModel.data.leftWalletH5AppInfos.size(); i++) {
					WalletH5AppInfo walletH5AppInfo1 = walletModel.data.leftWalletH5AppInfos.get(i);
					if(walletH5AppInfo1.appType.equals(walletH5AppInfo.appType)){
						walletH5AppInfo1.appRedDot = "";
						titleLayout.setData(walletModel.data.leftWalletH5AppInfos, walletModel.data.functionWalletH5AppInfos);
						return ;
					}
				}
			}
			if(walletModel.data.functionWalletH5AppInfos!=null){
				for (int i = 0; i < walletModel.data.functionWalletH5AppInfos.size(); i++) {
					WalletH5AppInfo walletH5AppInfo1 = walletModel.data.functionWalletH5AppInfos.get(i);
					if(walletH5AppInfo1.appType.equals(walletH5AppInfo.appType)){
						walletH5AppInfo1.appRedDot = "";
						titleLayout.setData(walletModel.data.leftWalletH5AppInfos, walletModel.data.functionWalletH5AppInfos);
						return ;
					}
				}
			}
		}
	}

	/**
	 * Sends result code 0 with the localized success message as respMsg, or logs when no receiver
	 * is set.
	 */
	private void sendCallBack() {
		if (mCallback != null) {
			Bundle bundle = new Bundle();
			bundle.putString("respMsg", ResourceUtils.getString(context2, "qb_callback_succeed"));
			mCallback.send(0, bundle);
		} else {
			LogUtils.logWithTag("ouou", "mCallback is  null");
		}
	}
	public void refreshFromWeb() {
		refreshWithLoading();

	}

	public int getImageHeight() {
		// A quarter of the screen width, for example 1080 gives 270.
		return screenWidth / 4;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (mHandler != null) {
			// Drops all pending messages and callbacks of the inherited handler.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.finalize();
	}

	/**
	 * Runs only for live data with at least one floating layer while this view is visible;
	 * adDialogShown limits it to once per view instance.
	 */
	public void showAdDialog() {
		if (walletModel == null || walletModel.isgetFromCache) {
			return;
		}
		if (walletModel.data == null || walletModel.data.floatingLayerInfos == null
				|| walletModel.data.floatingLayerInfos.size() == 0) {
			return;
		}
		if (adDialogShown) {
			return;
		}
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		floatWindowLayout = (RelativeLayout) findViewById(ResourceUtils.getIdId(context2,"float_window_layout"));
		new AdDialog(context2, walletModel.data.floatingLayerInfos, floatWindowLayout).showFloatWindowLayout();
		adDialogShown = true;
	}
	
	
	private void initWalletCacheData() {
		WalletGateModel walletModel = new WalletGateModel();
		walletModel.data = new WalletGateModel.WalletGateDataModel();
		this.walletModel = walletModel;
		this.walletModel.refreshURL = refreshUrl;
		setViewsData();
	}


}

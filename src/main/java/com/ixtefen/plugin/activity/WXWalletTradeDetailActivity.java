/*
 * Renders one trade record passed in as the "data" extra: app icon and name, an optional recharge
 * phone line, either a pay button or a contact phone, and two tables of label/value rows. onCreate
 * sets the layout and title bar, stores the record in detail, and then calls initData, which reads
 * detail throughout. Both tables use the same row layout and the same mapping of orderStatus codes
 * to an icon and text; only the amount table colors the totalMoney row orange. The pay button
 * opens the record's toPayUrl in WalletWebAppActivity.
 */
package com.ixtefen.plugin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixtefen.plugin.model.WalletTradeDetailListItemModel;
import com.ixtefen.plugin.model.WalletTradeRecordResultDetails;
import com.ixtefen.plugin.utils.ActivityCollector;
import com.ixtefen.plugin.utils.ImageLoadCallback;
import com.ixtefen.plugin.utils.ImageLoader;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;
import com.ixtefen.plugin.views.UcfTitleView;

public class WXWalletTradeDetailActivity extends BaseActivity {

	ImageView icon;
	TextView appName;
	TextView callPhoneText;
	UcfTitleView titleView;
	TextView titleText;
	TextView chargePhoneText;
	/**
	 * Set once from the intent in onCreate; initData reads its fields directly, so it has to be
	 * non-null by then.
	 */
	WalletTradeRecordResultDetails detail;
	TableLayout amountTable;
	TableLayout detailTable;
	LinearLayout phoneLayout;
	/**
	 * Read from the "fromH5" extra, defaulting to false when the extra is absent.
	 */
	boolean fromH5;
	Button payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(WXWalletTradeDetailActivity.this, "qb_wx_wallet_trade_record_detail"));
		
		ActivityCollector.getInstance().addActivity(WXWalletTradeDetailActivity.this);
		// The serialized "data" extra is cast to the record type without a check.
		detail = (WalletTradeRecordResultDetails) getIntent().getSerializableExtra("data");
		
		fromH5 = getIntent().getBooleanExtra("fromH5", false);
		
		titleView = (UcfTitleView)findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this,"title"));
		final View arrow = titleView.findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this,"arrow"));
		// The title's arrow view is hidden while the left button is shown and wired to
		// backBtnPressed.
		arrow.setVisibility(View.GONE);
		titleView.setLeftButtonVisible(true);
		titleView.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				backBtnPressed();
			}
		});
		titleText = (TextView) titleView.findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this,"title_text"));
		titleView.setTitle(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_trade_detail"));
		
		// Called last, after detail and the title bar are set, because it reads detail and fills
		// the rest of the layout.
		initData();
	}
	
	public void initData(){
		
		// Every view is looked up by resource name through ResourceUtils rather than by a
		// generated id.
		icon = (ImageView) findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "im_icon"));
		appName = (TextView) findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "appname"));
		chargePhoneText = (TextView) findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "charge_phone"));
		// The text the layout gives charge_phone serves as a format pattern for the number; if
		// that text were "Recharge %s", number N would show "Recharge N". The line is hidden
		// entirely when there is no number.
		if(!WalletUtils.isNullOrEmpty(detail.rechargeMobileNo)){
			String format = chargePhoneText.getText().toString();
			String text = String.format(format, detail.rechargeMobileNo);
			chargePhoneText.setText(text);
			chargePhoneText.setVisibility(View.VISIBLE);
		}else{
			chargePhoneText.setVisibility(View.GONE);
		}
		// A null name leaves whatever text the layout defines.
		if(detail.appName != null){
			appName.setText(detail.appName);
		}
		
		//添加电话号码
		phoneLayout = (LinearLayout) findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "phone_layout"));
		callPhoneText = (TextView) findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "call_phone"));
		payButton = (Button) findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "pay_btn"));
		
		// A non-empty toPayUrl shows the pay button and hides the phone row; otherwise the pay
		// button is hidden and the phone row shown, with its text set only when cellNo is
		// non-null.
		if(!WalletUtils.isNullOrEmpty(detail.toPayUrl)){
			//收银台可视
			payButton.setVisibility(View.VISIBLE);
			payButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(WXWalletTradeDetailActivity.this,WalletWebAppActivity.class);
					// Concatenating with "" turns nvType into a String extra whatever its declared
					// type.
					intent.putExtra("navType", "" + detail.nvType);
					intent.putExtra("url", detail.toPayUrl);
					intent.putExtra("isFromTradeDetail", true);
					intent.putExtra("title", "收银台");
					startActivity(intent);
				}
			});
			phoneLayout.setVisibility(View.GONE);
		}else{
			payButton.setVisibility(View.GONE);
			
			//电话号码
			phoneLayout.setVisibility(View.VISIBLE);
			if(detail.cellNo != null){
				callPhoneText.setText(detail.cellNo);
			}
		}
		
		ImageLoader imgLoader = ImageLoader.getInstance(WXWalletTradeDetailActivity.this);
		// The icon only changes when the loader returns a bitmap, which is then stretched to the
		// view with FIT_XY.
		imgLoader.load(detail.appIconUrl,new ImageLoadCallback() {
				
			@Override
			public void loadImage(ImageView view, Bitmap bitmap) {
				if(bitmap != null){
					view.setImageBitmap(bitmap);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}, icon);
		
		amountTable = (TableLayout) findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "tablayout1"));
		// Each list item is inflated into its own TableRow with a null parent and added to
		// amountTable; items with an empty value are skipped, so rows follow list order with those
		// gaps removed.
		if(detail.transAmountList != null){
			for(int i = 0; i < detail.transAmountList.size(); i++){
				
				TableRow row = (TableRow)LayoutInflater.from(WXWalletTradeDetailActivity.this).inflate(ResourceUtils.getLayoutId(WXWalletTradeDetailActivity.this, "qb_trade_record_detail_item"), null);
				TextView left = (TextView) row.findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "trade_detail_left"));
				TextView right = (TextView) row.findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "trade_detail_right"));
				WalletTradeDetailListItemModel temp = detail.transAmountList.get(i);
				String paramDesc = temp.paramDesc;
				String paramKey = temp.paramKey;
				String paramValue = temp.paramValue;
				String sort = temp.sort;
				
				if(!WalletUtils.isNullOrEmpty(paramValue)){
					left.setText(paramDesc);
					
					// Status codes "00" to "04" each set a status icon and its text. Any other
					// code keeps the row layout's default right-hand text and passes a null
					// drawable, which clears the left icon. Example: "02" shows the warning icon
					// with the processing string.
					if(paramKey.equals("orderStatus")){
						Drawable drawable = null;
						if("00".equals(paramValue)){
							drawable = getResources().getDrawable(ResourceUtils.getDrawableId(WXWalletTradeDetailActivity.this, "qb_wallet_trade_succeed"));
							right.setText(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_state_succeed"));
							
						}else if("01".equals(paramValue)){
							drawable = getResources().getDrawable(ResourceUtils.getDrawableId(WXWalletTradeDetailActivity.this, "qb_wallet_trade_fail"));
							right.setText(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_state_failed"));
							
						}else if("02".equals(paramValue)){
							//正在处理
							drawable = getResources().getDrawable(ResourceUtils.getDrawableId(WXWalletTradeDetailActivity.this, "qb_warning_icon"));
							right.setText(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_state_processing"));
							
						}else if("03".equals(paramValue)){
							drawable = getResources().getDrawable(ResourceUtils.getDrawableId(WXWalletTradeDetailActivity.this, "qb_wallet_trade_nopay"));
							right.setText(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_state_not_pay"));
							
						}else if("04".equals(paramValue)){
							drawable = getResources().getDrawable(ResourceUtils.getDrawableId(WXWalletTradeDetailActivity.this, "qb_wallet_trade_close"));
							right.setText(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_state_closed"));
						}
						// Places the chosen status icon at the left of the value text.
						right.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						
					}else if(paramKey.equals("totalMoney")){
						right.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						right.setText(paramValue);
						right.setTextColor(getResources().getColor(ResourceUtils.getColorId(WXWalletTradeDetailActivity.this, "qb_orange_color")));
					}else{
						// Other keys clear any compound drawable and show the raw value.
						right.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						right.setText(paramValue);
					}
					
					amountTable.addView(row);
				}
			}
		}
		// Builds the detail table the same way as the amount table, but without the totalMoney
		// color branch.
		detailTable = (TableLayout) findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "tablayout2"));
		if(detail.transDetailList != null){
			for(int i = 0; i < detail.transDetailList.size(); i++){
				
				TableRow row = (TableRow)LayoutInflater.from(WXWalletTradeDetailActivity.this).inflate(ResourceUtils.getLayoutId(WXWalletTradeDetailActivity.this, "qb_trade_record_detail_item"), null);
				TextView left = (TextView) row.findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "trade_detail_left"));
				TextView right = (TextView) row.findViewById(ResourceUtils.getIdId(WXWalletTradeDetailActivity.this, "trade_detail_right"));
				WalletTradeDetailListItemModel temp = detail.transDetailList.get(i);
				String paramDesc = temp.paramDesc;
				String paramKey = temp.paramKey;
				String paramValue = temp.paramValue;
				String sort = temp.sort;
				
				if(!WalletUtils.isNullOrEmpty(paramValue)){
					left.setText(paramDesc);
					
					// The same status mapping as in the amount table; a change to one should be
					// mirrored in the other.
					if(paramKey.equals("orderStatus")){
						Drawable drawable = null;
						if("00".equals(paramValue)){
							drawable = getResources().getDrawable(ResourceUtils.getDrawableId(WXWalletTradeDetailActivity.this, "qb_wallet_trade_succeed"));
							right.setText(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_state_succeed"));
							
						}else if("01".equals(paramValue)){
							drawable = getResources().getDrawable(ResourceUtils.getDrawableId(WXWalletTradeDetailActivity.this, "qb_wallet_trade_fail"));
							right.setText(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_state_failed"));
							
						}else if("02".equals(paramValue)){
							//正在处理
							drawable = getResources().getDrawable(ResourceUtils.getDrawableId(WXWalletTradeDetailActivity.this, "qb_warning_icon"));
							right.setText(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_state_processing"));
							
						}else if("03".equals(paramValue)){
							drawable = getResources().getDrawable(ResourceUtils.getDrawableId(WXWalletTradeDetailActivity.this, "qb_wallet_trade_nopay"));
							right.setText(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_state_not_pay"));
							
						}else if("04".equals(paramValue)){
							drawable = getResources().getDrawable(ResourceUtils.getDrawableId(WXWalletTradeDetailActivity.this, "qb_wallet_trade_close"));
							right.setText(ResourceUtils.getString(WXWalletTradeDetailActivity.this, "qb_wallet_state_closed"));
						}
						right.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						
					}else{
						// Any other key shows its raw value and clears the drawable.
						right.setText(paramValue);
						right.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
					
					detailTable.addView(row);
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		backBtnPressed();
	}
	
	/**
	 * Shared by the back key and the title's left button; it ends with finish() whether fromH5 is
	 * true or false.
	 */
	final void backBtnPressed(){
		if(fromH5){
		}
		finish();
	}
}

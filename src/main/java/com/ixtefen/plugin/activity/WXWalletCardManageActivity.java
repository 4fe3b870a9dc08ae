/*
 * Shows the user's bound bank cards in two slots, one for a debit card and one for a credit card,
 * and reloads the list from the wallet server each time the screen resumes. onCreate reads
 * memberUserId, token and app info from the launching Intent and looks up the views; onResume
 * calls getData, whose callback passes the parsed list to doCardNum, which switches the layouts on
 * and off. Tapping the credit slot asks for confirmation and then calls unBankCard, which notifies
 * ActivityCollector and reloads through getData. Empty-slot prompts call bindBankCard, which opens
 * WalletWebAppActivity at the app's start URL.
 */
package com.ixtefen.plugin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtefen.plugin.callback.RequestCallback;
import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.model.WalletCardInfoModel;
import com.ixtefen.plugin.model.WalletCardListModel;
import com.ixtefen.plugin.model.WalletH5AppInfo;
import com.ixtefen.plugin.utils.ActivityCollector;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;
import com.ixtefen.plugin.views.UcfTitleView;

public class WXWalletCardManageActivity extends BaseActivity {

	UcfTitleView titleView;
    TextView titleText;

    RelativeLayout debitCardLayout,creditCardLayout,noCardLayout;
    
    RelativeLayout noCreditCardLayout;
    
    Context context;
    
    String memberUserId;
    
    String merchantId;
    
    TextView quickAddText;
    
    WalletH5AppInfo appInfo;
    
    String token;
    
    ImageView bankIcon,bankIcon1,bankBg,bankBg1;
    
    TextView bankName,bankName1,cardType,cardType1,rightButton1,rightButton,cardNum,cardNum1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		memberUserId = getIntent().getStringExtra("memberUserId");
		merchantId = getIntent().getStringExtra("merchantId");
		token = getIntent().getStringExtra("token");
		// A null or empty token is replaced with an empty string, because StringBuffer.append of a
		// null String would put the literal text null into the query strings built later.
		if (WalletUtils.isNullOrEmpty(token)) {
			token = "";
		}
		// bindBankCard reads appStartUrl from this object, so the launching Intent must carry a
		// WalletH5AppInfo under the data key before any add-card prompt is tapped.
		appInfo = (WalletH5AppInfo) getIntent().getSerializableExtra("data");
		
		// The layout and every view id are resolved by name through ResourceUtils, so each name
		// used here must match a resource in the packaged layout.
		setContentView(ResourceUtils.getLayoutId(this,"qb_card_manage_layout"));
		
		titleView = (UcfTitleView) findViewById(ResourceUtils.getIdId(this,"title"));
		// The arrow child inside the title view is hidden, leaving only the left button and the
		// title text.
		titleView.findViewById(ResourceUtils.getIdId(this,"arrow")).setVisibility(View.GONE);
		titleView.setLeftButtonVisible(true);
        titleView.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backBtnPressed();
			}
		});
        titleText = (TextView) titleView.findViewById(ResourceUtils.getIdId(this,"title_text"));
        titleView.setTitle(ResourceUtils.getString(this,"qb_card_manage"));
        
        
        debitCardLayout = (RelativeLayout) findViewById(ResourceUtils.getIdId(this,"debit_card"));
        creditCardLayout = (RelativeLayout) findViewById(ResourceUtils.getIdId(this,"credit_card"));
        
        noCardLayout = (RelativeLayout) findViewById(ResourceUtils.getIdId(this,"nocard_layout"));
        
        noCreditCardLayout = (RelativeLayout) findViewById(ResourceUtils.getIdId(this,"no_credit_card_layout"));
        
        quickAddText = (TextView) findViewById(ResourceUtils.getIdId(this,"tv_quick_add"));
        
        
        bankIcon = (ImageView) findViewById(ResourceUtils.getIdId(this,"bank_icon"));
        bankIcon1 = (ImageView) findViewById(ResourceUtils.getIdId(this,"bank_icon_1"));
        
        bankName = (TextView) findViewById(ResourceUtils.getIdId(this,"bank_name"));
        bankName1 = (TextView) findViewById(ResourceUtils.getIdId(this,"bank_name_1"));
        
        cardType = (TextView) findViewById(ResourceUtils.getIdId(this,"card_type"));
        cardType1 = (TextView) findViewById(ResourceUtils.getIdId(this,"card_type_1"));
        
        rightButton = (TextView) findViewById(ResourceUtils.getIdId(this,"right_bt"));
        rightButton1 = (TextView) findViewById(ResourceUtils.getIdId(this,"right_bt_1"));
        
        cardNum = (TextView) findViewById(ResourceUtils.getIdId(this,"card_num"));
        cardNum1 = (TextView) findViewById(ResourceUtils.getIdId(this,"card_num_1"));
        
        
        bankBg = (ImageView) findViewById(ResourceUtils.getIdId(this,"bank_bg"));
        bankBg1 = (ImageView) findViewById(ResourceUtils.getIdId(this,"bank_bg_1"));
        
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate refreshes the list on return from
		// WalletWebAppActivity, where a card may have been added.
		getData();
	}
	
	public void getData() {
		
		StringBuffer sb = new StringBuffer();
		// Parameters are appended without URL encoding. For example, userId 42 with an empty token
		// gives .../wallet/queryUserBankList?userId=42&token= and a null memberUserId would be
		// sent as the text null.
		sb.append(Constants.getCurrUrl() + "/wallet/queryUserBankList").append("?");
		sb.append("userId=").append(memberUserId);
		sb.append("&token=").append(token);
		post(sb.toString(), true, new RequestCallback() {

					@Override
					public <T> void onModel(T t) {
						closeProgressDialog();
						// A null result leaves the layouts exactly as the previous load left them.
						if (t != null) {
							WalletCardListModel model = (WalletCardListModel) t;
							doCardNum(model);
						}
					}

					@Override
					public void onFailure(BaseModel baseModel) {
						closeProgressDialog();
					}

				}, WalletCardListModel.class);
	}
	
	public void unBankCard(String bankCardId) {
		
		StringBuffer sb = new StringBuffer();
		sb.append(Constants.getCurrUrl() + "/wallet/unBankCard").append("?");
		sb.append("userId=").append(memberUserId);
		sb.append("&bankCardId=").append(bankCardId);
		sb.append("&token=").append(token);
		// Only the success path changes anything: it tells ActivityCollector that a card was
		// unbound, then calls getData so doCardNum redraws with the shorter list. On failure the
		// dialog closes and the credit slot stays as it was.
		postIgnorStatus(sb.toString(), true, new RequestCallback() {

					@Override
					public <T> void onModel(T t) {
						closeProgressDialog();
						BaseModel model = (BaseModel) t;
						ActivityCollector.getInstance().notifyCardUnbound();
						getData();
					}

					@Override
					public void onFailure(BaseModel baseModel) {
						closeProgressDialog();
					}

				}, BaseModel.class, false);
	}
	
	public void bindBankCard() {
		// Starts the web activity from the stored context with the app's start URL and a fixed
		// title; any result comes back through the onResume reload.
		Intent intent = new Intent(context, WalletWebAppActivity.class);
		intent.putExtra("url", appInfo.appStartUrl);
		intent.putExtra("title", "添加消费卡");
		context.startActivity(intent);
	}

	/**
	 * A null bankCards list returns at once and leaves every view untouched. Size 0 shows only the
	 * empty layout, and size 1 or 2 fills slots by cardType, where "1" is debit and "2" is credit.
	 * Any other size matches neither branch, so the views keep their previous state, and a card
	 * with any other cardType fills no slot.
	 */
	public void doCardNum(WalletCardListModel model) {
		if (model.bankCards == null) {
			return;
		}
		if (model.bankCards.size() == 0) {
			debitCardLayout.setVisibility(View.GONE);
			creditCardLayout.setVisibility(View.GONE);
			noCreditCardLayout.setVisibility(View.GONE);
			// The quick-add text and the whole empty layout both lead to bindBankCard.
			quickAddText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					bindBankCard();
				}
			});
				noCardLayout.setVisibility(View.VISIBLE);
				noCardLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						bindBankCard();
					}
				});
				
			
		} else if (model.bankCards.size() == 2 || model.bankCards.size() == 1) {
			// Every layout is hidden before the loop reveals slots card by card, so a slot from an
			// earlier load does not linger. For example, after the credit card is unbound the list
			// drops to one debit card and creditCardLayout stays hidden.
			debitCardLayout.setVisibility(View.GONE);
			creditCardLayout.setVisibility(View.GONE);
			noCardLayout.setVisibility(View.GONE);
			noCreditCardLayout.setVisibility(View.GONE);
		
			for (int i = 0; i < model.bankCards.size(); i++) {
				final WalletCardInfoModel model1 = model.bankCards.get(i);
				if ("1".equals(model1.cardType)) {
					debitCardLayout.setVisibility(View.VISIBLE);
					bankName.setText(model1.bankName);
					cardType.setText("借记卡");
					bankIcon.setImageResource(ResourceUtils.getBankIconId(context, model1.bankCode));
					bankBg.setImageResource(ResourceUtils.getBankBgId(context, model1.bankCode));
					// The number is shown after a fixed mask only when accountNo is longer than
					// three characters, so "6789" displays as **** **** **** 6789. A value like
					// "789" makes the view INVISIBLE, which keeps its space in the layout.
					if (!WalletUtils.isNullOrEmpty(model1.accountNo) && model1.accountNo.length() > 3 ) {
						cardNum.setVisibility(View.VISIBLE);
						cardNum.setText("**** **** **** " + model1.accountNo);
					} else {
						cardNum.setVisibility(View.INVISIBLE);
					}
					// The add-credit prompt appears only when the single card is a debit card. A
					// lone credit card leaves noCreditCardLayout hidden.
					if (model.bankCards.size() == 1) {
						noCreditCardLayout.setVisibility(View.VISIBLE);
						noCreditCardLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								bindBankCard();
							}
						});
					} 
					debitCardLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping the debit slot only shows a notice dialog built from the
							// qb_goto_bind string, and that dialog's button listener is empty.
							WalletUtils.showKnowDialog(context, 
									ResourceUtils.getString(context,"qb_goto_bind"), new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
								}
								
							},false,"");
						}
					});
				} else if ("2".equals(model1.cardType)) {
					creditCardLayout.setVisibility(View.VISIBLE);
					bankName1.setText(model1.bankName);
					cardType1.setText("信用卡");
					if (!WalletUtils.isNullOrEmpty(model1.accountNo) && model1.accountNo.length() > 3) {
						cardNum1.setVisibility(View.VISIBLE);
						cardNum1.setText("**** **** **** " + model1.accountNo);
					} else {
						cardNum1.setVisibility(View.INVISIBLE);
					}
					
					bankIcon1.setImageResource(ResourceUtils.getBankIconId(context, model1.bankCode));
					bankBg1.setImageResource(ResourceUtils.getBankBgId(context, model1.bankCode));
					
					// model1 is final, so each listener captures its own card's bankCardId. The
					// first dialog listener calls unBankCard with it, and the second does nothing.
					creditCardLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							WalletUtils.showConfirmDialog(context,
									"提示：解绑后，如要添加新消费卡，需要重新进行验证",
									"取消", "确认解绑", new OnClickListener() {

										@Override
										public void onClick(View v) {
											unBankCard(model1.bankCardId);
										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
										}
									});
						}
					});
				}
			}
		}
		
	}

	@Override
    public void onBackPressed() {
        backBtnPressed();
    }

    /**
     * The title's left button and the system back key both come here, and both simply finish the
     * activity.
     */
    final void backBtnPressed() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}

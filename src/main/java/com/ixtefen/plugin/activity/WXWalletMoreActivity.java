/*
 * Shows a grid of wallet H5 apps passed in through the "data" intent extra and opens the tapped
 * one in WalletWebAppActivity. onCreate copies the extra into appList, which ImageAdapter reads
 * directly, and routes grid taps to gotoNextApp. After starting the web page, gotoNextApp posts a
 * delayed message to the handler, which calls updataLog to send a usage request carrying
 * memberUserId and the app's type. The back key and the title's left button both end in
 * backBtnPressed, which only finishes the activity.
 */
package com.ixtefen.plugin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixtefen.plugin.callback.RequestCallback;
import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.model.WalletH5AppInfo;
import com.ixtefen.plugin.utils.ActivityCollector;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;
import com.ixtefen.plugin.views.UcfTitleView;

import java.util.ArrayList;

public class WXWalletMoreActivity extends BaseActivity{

    /**
     * Shared with ImageAdapter, which indexes it by grid position; it is filled once in onCreate
     * and stays empty when the extra is missing or empty.
     */
    ArrayList<WalletH5AppInfo> appList = new ArrayList<WalletH5AppInfo>();

    Context context;
    UcfTitleView titleView;
    TextView titleText;
    GridView gridView;

    /**
     * First element of WalletUtils.getScreenSize, read by the adapter to decide whether and how to
     * scale icons.
     */
    int screenWidth;

    /**
     * Taken from the "memberUserId" extra and appended as-is to the log URL; a null here is
     * appended as the text "null".
     */
    String memberUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        int[] screenSize = WalletUtils.getScreenSize(WXWalletMoreActivity.this);
        screenWidth = screenSize[0];

        ActivityCollector.getInstance().addActivity(WXWalletMoreActivity.this);

        setContentView(ResourceUtils.getLayoutId(context, "qb_moreapps_layout"));

        // The extra is cast without a check; appList is only replaced when the extra holds at
        // least one item.
        ArrayList<WalletH5AppInfo> data = (ArrayList<WalletH5AppInfo>) getIntent().getSerializableExtra("data");
        memberUserId = getIntent().getStringExtra("memberUserId");
        if(data != null && data.size() > 0) {
            appList.clear();
            appList.addAll(data);
        }
        titleView = (UcfTitleView)findViewById(ResourceUtils.getIdId(context,"title"));
        // The title's arrow view is hidden on this screen while the left button stays visible.
        View arrow = titleView.findViewById(ResourceUtils.getIdId(context,"arrow"));
        arrow.setVisibility(View.GONE);
        titleView.setLeftButtonVisible(true);
        titleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backBtnPressed();
            }
        });
        titleText = (TextView) titleView.findViewById(ResourceUtils.getIdId(context,"title_text"));
        titleView.setTitle(ResourceUtils.getString(context, "qb_more"));

        gridView = (GridView) findViewById(ResourceUtils.getIdId(context, "gridview"));
        // The adapter reads appList live, which is why the list is filled above before the adapter
        // is attached.
        gridView.setAdapter(new ImageAdapter(this, context));//adpter
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.log("跳转到下一个页面 h5的");
                gotoNextApp(position);
            }
        });
        //定义选中时背景颜色
        gridView.setSelector(ResourceUtils.getDrawableId(context, "qb_wxwallet_item_white_bg"));
    }

    /**
     * Message code linking gotoNextApp's delayed post to the logging branch of the handler.
     */
    final int jumpMessageWhat = 101;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case jumpMessageWhat:
                    Object obj = msg.obj;
                    if(null != obj) {
                        //发起post请求, 发送跳转成功后的回调通知
                        String appType = (String) obj;
                        updataLog(appType);
                    }
                    break;
            }
        }
    };


    /**
     * Returns without feedback when the network is down, when the item's level is "2", or when it
     * has no start URL. Otherwise it starts the web page with the URL and app name as title,
     * adding navType only when it is set. Example: an item with appType "7" and a start URL opens
     * the page at once, and updataLog("7") runs about 1000 ms later.
     */
    public void gotoNextApp(int position){
        //断网,不进行跳转
        if(!WalletUtils.checkNetworkAvailable(context)){
            return;
        }
        WalletH5AppInfo data = appList.get(position);
        String appLevel = data.appLevel;
        if ("2".equals(appLevel)) {
            return;
        }
        String urlString = data.appStartUrl;

        if(WalletUtils.isNullOrEmpty(urlString)){
            return;
        }

        Intent intent = new Intent(context,WalletWebAppActivity.class);
        String navType = data.navType;
        if (!WalletUtils.isNullOrEmpty(navType)) {
            intent.putExtra("navType", navType);
        }
        LogUtils.logWithTag("ouou", "跳转地址urlString:" + urlString);
        intent.putExtra("url", urlString);//启动地址url
        intent.putExtra("title", data.appName);
        context.startActivity(intent);

        String appType = data.appType;
        if (!WalletUtils.isNullOrEmpty(appType)) {
            //进行log日志请求;
            Message message = new Message();
            message.what = jumpMessageWhat;
            message.obj = appType;
            // The handler picks this up after 1000 ms; items with an empty appType start the page
            // but send no log request.
            handler.sendMessageDelayed(message, 1000);
        }
    }


    /**
     * 更新路线的日志
     * @param appType 应用类型
     */
    final void updataLog(String appType){
        // Builds the current base URL plus /wallet/uvInput?userId=...&appType=... by plain
        // concatenation with no encoding; for example userId 42 and appType 7 give
        // .../wallet/uvInput?userId=42&appType=7.
        LogUtils.logWithTag("ouou" , "请求日志appType：" + appType);
        StringBuffer urlbuffer = new StringBuffer();
        urlbuffer.append(Constants.getCurrUrl()).append("/wallet/uvInput").append("?");
        urlbuffer.append("userId=").append(memberUserId);
        urlbuffer.append("&appType=").append(appType);

        // The response is only written to the log: a non-null model is cast to BaseModel to read
        // its message, and a failure logs the model; nothing is shown to the user.
        postWithoutLoadingNoDialog(urlbuffer.toString(), true,
                new RequestCallback() {
                    @Override
                    public <T> void onModel(T model) {
                        if(model != null){
                            BaseModel templeModel = (BaseModel)model;
                            LogUtils.logWithTag("ouou", "model.getRespMsg():" + templeModel.getRespMsg());
                        }
                    }

                    @Override
                    public void onFailure(BaseModel model) {
                        LogUtils.logWithTag("ouou", "日志返回失败base:" + model);
                    }
                }, BaseModel.class, false);
    }
 
    @Override
    public void onBackPressed() {
        backBtnPressed();
    }
    
    /**
     * Single exit path for the back key and the title's left button; it only calls finish().
     */
    final void backBtnPressed(){
        finish();
    }

}

/*
 * Fills a lottery panel found inside a given layout with a random pick of six distinct red numbers
 * from 1 to 33, sorted, and one blue number from 1 to 16, all shown as two-digit strings. The
 * reselect button draws a new pick, and the betting button calls commit. commit opens
 * WalletWebAppActivity on the lottery URL, with the member id, token and current pick as query
 * parameters. setData shows or hides the panel and stores the model whose URL commit reads, so it
 * must have received visible data before a bet is placed.
 */
package com.ixtefen.plugin.walletView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtefen.plugin.activity.WalletWebAppActivity;
import com.ixtefen.plugin.model.WalletExtInfoModel;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 彩票管理类
 */
public class LotteryLayout{

	Context context;
	RelativeLayout layout;
	TextView lotteryName;
	TextView bettingView;
	TextView reselectView;
	ArrayList<String>redPoints;
	String bluePoint;
	/**
	 * Null until setData receives data that shows the panel; commit reads its URL.
	 */
	WalletExtInfoModel lotteryInfo;
	TextView redView;
	TextView blueView;
	
    public LotteryLayout(Context context,LinearLayout content_layout) {
        this.context = context;
        initView(content_layout);
    }

    @SuppressLint("NewApi")
	public void initView(View layout_view) {
    	layout = (RelativeLayout)layout_view.findViewById(ResourceUtils.getIdId(context,"lottery_layout"));
    	lotteryName = (TextView)layout_view.findViewById(ResourceUtils.getIdId(context,"lottery_tv_name"));
    	bettingView = (TextView)layout_view.findViewById(ResourceUtils.getIdId(context,"tv_betting"));
    	bettingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 投注
				commit();
			}
		});
    	reselectView = (TextView)layout_view.findViewById(ResourceUtils.getIdId(context,"tv_reselect"));
    	reselectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重新选择
				initBolls();
			}
		});
    	redView = (TextView) layout_view.findViewById(ResourceUtils.getIdId(context,"lottery_red"));
    	blueView = (TextView) layout_view.findViewById(ResourceUtils.getIdId(context,"lottery_blue"));
    	// Drawing a pick here fills the fields and views before any button can be tapped.
    	initBolls();
    }
    
    public void initBolls(){
    	//初始化号码
    	redPoints = getRedPoint();
    	int bPoint = getbluePoint();
    	// Pads to two digits: 7 becomes "07", and 12 stays "12".
    	if(bPoint < 10){
    		bluePoint = "0"+bPoint; 
    	}else{
    		bluePoint = ""+bPoint;
    	}
    	String redPointString = "";
    	// Each number is followed by a space, giving for example "03 07 12 19 25 33 ".
    	for (int i = 0; i < redPoints.size(); i++) {
			redPointString = redPointString + redPoints.get(i) + " ";
		}
		redView.setText(redPointString);
		blueView.setText(bluePoint);
    }
    
    public void setData(WalletExtInfoModel data){
    	// Only null data or a showLottery of exactly "0" hides the panel; any other value, null
    	// included, shows it.
    	if(data != null && !"0".equals(data.showLottery)){
    		layout.setVisibility(View.VISIBLE);
    		lotteryInfo = data;
    		if(!WalletUtils.isNullOrEmpty(lotteryInfo.lotteryTitle)){
        		lotteryName.setText(data.lotteryTitle);
    		}else {
        		lotteryName.setText("");
			}
    	}else{
    		layout.setVisibility(View.GONE);
    	}
    }
    
	/**
	 * 生成取红点数据
	 */
	public ArrayList<String> getRedPoint() {
		// Six is within the 33 possible values, so randomCommon returns an array here rather than
		// null.
		int Seedarray[] = randomCommon(1, 33, 6);
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0;i<Seedarray.length;i++){
			if(Seedarray[i]<10){
				list.add("0"+Seedarray[i]);
			}else{
				list.add(""+Seedarray[i]);
			}
		}
		// Sorting strings gives numeric order only because every entry has two digits: "09" sorts
		// before "10", whereas "9" would sort after it.
		Collections.sort(list);
		return list;
	}
	
	/**
	 * 生成取蓝点数据
	 */
	public int getbluePoint() {
		// Math.random gives a value in [0, 1), so a lies in [0, 16), truncates to 0..15, and the
		// result is 1..16.
		Double a = Math.random() * 16;
		return a.intValue() + 1;
	}
	
	/**
	 * <p>生成不同范围的随机数</p>
	 * @param min 随机数范围最小值
	 * @param max 随机数范围最大值
	 * @param n 随机数数量
	 */
	public static int[] randomCommon(int min, int max, int n) {
		// Returns null when more distinct values are requested than the range holds, or when the
		// range is inverted.
		if (n > (max - min + 1) || max < min) {
			return null;
		}
		int[] result = new int[n];
		int count = 0;
		while (count < n) {
			int num = (int) (Math.random() * (max - min + 1)) + min;
			boolean flag = true;
			// A repeated draw is discarded and drawn again, so the loop ends only once n distinct
			// values are stored, after a random number of draws.
			for (int j = 0; j < n; j++) {
				if (num == result[j]) {
					flag = false;
					break;
				}
			}
			if (flag) {
				result[count] = num;
				count++;
			}
		}
		return result;
	}
	
    /**
     * 跳转网页接口
     */
    public void commit(){
		StringBuffer urlBuffer = new StringBuffer();
		// Builds, for example,
		// lotteryUrl?memberUserId=...&token=...&lotteryNum=03,07,12,19,25,33;08.
		urlBuffer.append(lotteryInfo.lotteryUrl).append("?");
		urlBuffer.append("memberUserId=").append(Constants.memberUserId).append("&");
		urlBuffer.append("token=").append(Constants.token);
		String red = "";
		for (int i = 0; i < redPoints.size(); i++) {
				// Commas go between the red numbers, with none after the last.
				if(i == redPoints.size() -1){
					red = red + redPoints.get(i)+"";
				}else{
					red = red + redPoints.get(i)+",";
				}
		}
		String lottery_num = "";
		// A semicolon separates the red list from the blue number.
		lottery_num = red + ";" + bluePoint;
		urlBuffer.append("&lotteryNum=").append(lottery_num);
		String url = urlBuffer.toString();
		Intent intent = new Intent(context,WalletWebAppActivity.class);
		if(!WalletUtils.isNullOrEmpty(url)){
			// 日志中不输出带token的完整地址
			LogUtils.logWithTag("ouou", "shop跳转地址urlString:"+lotteryInfo.lotteryUrl);
          intent.putExtra("url", url);
          context.startActivity(intent);
      }
	}
}

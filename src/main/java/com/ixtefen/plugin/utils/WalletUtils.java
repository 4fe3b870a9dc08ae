/*
 * Static helpers for the wallet plugin, with no fields or shared state: string and hex conversion,
 * a device-information query string, network, screen and permission checks, URL parameter parsing,
 * date formatting and dialog builders. getLocationParams combines getWifiMacAddress and
 * isDeviceRooted with telephony and build data into one encoded parameter. The UcfDialog builders
 * attach the dismiss-then-forward listener wrappers from this package, so every button closes its
 * dialog before calling back. parseQueryToMap first cuts the query out with extractQuery, while
 * parseParamsToMap treats its whole argument as the query.
 */
package com.ixtefen.plugin.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixtefen.plugin.views.UcfDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WalletUtils {
	
	/**
	 * 判断字符串是否为空
	 * 
	 * @param string
	 *            传入的字符串
	 * @return 判断标志
	 */
	public static boolean isNullOrEmpty(String string) {
		// Only null and "" count as empty; a string made only of spaces returns false.
		if (string == null || "".equals(string)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将数组转化成16进制的字符串
	 * 
	 * @param b
	 *            原数组
	 * @return 16进制字符串
	 */
	public static String bytesToHex(byte[] b) {
		StringBuffer hs = new StringBuffer();
		String stmp = "";

		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF stops negative bytes from sign-extending, and single digits get a
			// leading zero, so bytes 0x0A and 0xFF give "0AFF".
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs.append("0").append(stmp);
			else
				hs.append(stmp);
		}

		// Output is uppercase; hexToBytes accepts either case because it parses with radix 16.
		return hs.toString().toUpperCase();
	}

	/**
	 * 将16进制字符串转化为数组
	 * 
	 * @param hex
	 *            formatted as hexadecimal string(0-F)
	 * @return using bytes to present hex
	 */
	public static byte[] hexToBytes(String hex) {
		// Empty input returns null rather than an empty array; null input throws.
		if (hex.length() < 1) {
			return null;
		} else {
			// Two hex digits make one byte, so with an odd length the last digit is never read; a
			// non-hex character throws NumberFormatException.
			byte[] result = new byte[hex.length() / 2];
			for (int i = 0; i < hex.length() / 2; i++) {
				int high = Integer.parseInt(
						hex.substring(i * 2, i * 2 + 1), 16);
				int low = Integer.parseInt(hex.substring(
						i * 2 + 1, i * 2 + 2), 16);
				// Example: "1F" gives high 1 and low 15, so the byte is 1 * 16 + 15 = 31.
				result[i] = (byte) (high * 16 + low);
			}
			return result;
		}
	}
	
	/**
	 * Returns fixed platform and version parameters, the screen size, then t_location, and ends
	 * with an empty t_exten value.
	 */
	public static String getLocationParams(Context context) {
		StringBuilder locationString = new StringBuilder();
		locationString.append("t_platform=android");
		locationString.append("&t_edition=19");
		locationString.append("&s_version=3.0");
    	locationString.append("&t_size="+Constants.getScreenXY());
		locationString.append("&t_location=");
		
		// t_location is a '|' separated list: device id, an empty field, model, release plus
		// ",sdk," plus SDK level, Wi-Fi MAC, subscriber id, root flag, with a trailing '|'.
		StringBuilder locationBuilder=new StringBuilder();
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiId = mTelephonyMgr.getDeviceId();
		// A missing value leaves its field empty, so later fields keep their position between the
		// separators.
		if(imeiId!=null && imeiId.length()>0){
			locationBuilder.append(imeiId);
        }
		locationBuilder.append("||");
		locationBuilder.append(android.os.Build.MODEL);locationBuilder.append("|");
		locationBuilder.append(android.os.Build.VERSION.RELEASE);locationBuilder.append(",sdk,");
		locationBuilder.append(Build.VERSION.SDK_INT);locationBuilder.append("|");
		String macAddress = getWifiMacAddress(context);
		if(macAddress!=null && macAddress.length()>0){
			locationBuilder.append(macAddress);
			}
		locationBuilder.append("|");
		// An exception while reading the subscriber id is printed and leaves that field empty
		// instead of failing the whole string.
		try{
	        String subid = mTelephonyMgr.getSubscriberId();
	    	if(subid!=null){
	    		locationBuilder.append(subid);
	    	}
		}catch (Exception e) { e.printStackTrace(); }
		locationBuilder.append("|");
		locationBuilder.append(isDeviceRooted(context)?"1":"0");
		locationBuilder.append("|");
		
		// Uri.encode escapes the '|' and ',' separators, so the block travels as one parameter
		// value and cannot break the '&' structure.
		locationString.append(Uri.encode(locationBuilder.toString()));
		locationString.append("&t_exten=");
		
		// The full string, device identifiers included, is written to the log.
		LogUtils.logWithTag("ouou", "location-->"+locationString.toString());
		return locationString.toString();
 	}
	/**
	 * Returns true as soon as a file named "su" exists in any of the five listed directories; any
	 * exception during the checks yields false.
	 */
	public static boolean isDeviceRooted(Context con) {
		
		String[] paths={"/system/bin/","/system/xbin/","/system/sbin/","/sbin/","/vendor/bin/"}; 
		  try{ 
		   for(int i=0;i<paths.length;i++){ 
		    File file=null; 
		    String s=paths[i]+"su"; 
		    file=new File(s);
		    if(file!=null && file.exists()){
		    return true; 
		    }
		   } 
		   return false; 
		  }catch(Exception e){ 
		   return false; 
		  } 
		 }
	/**
	 * Returns the MAC address from the current Wi-Fi connection info, or null when none can be
	 * read.
	 */
	public static String getWifiMacAddress(Context context){
			
			  try{ 
				  WifiManager wm =  (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
			
				  // Wi-Fi state is changed only when the connection info reports no MAC; otherwise
				  // the else branch returns the reported value directly.
				  if(wm!=null && wm.getConnectionInfo().getMacAddress() == null){ 
				  boolean iswmEna = wm.isWifiEnabled(); 
				  try{
					  // 临时打开wifi以读取MAC地址，最多尝试3次
					  for(int i=0;i<3;i++){ 
						  try{ 
							  wm.setWifiEnabled(true); 
							  String EnStr = wm.getConnectionInfo().getMacAddress(); 
							  if(EnStr != null){ 
								  return EnStr; 
							  } 
						  }catch(Exception e1){ 
						   
						  } 
						  // Each failed attempt waits 200 ms, so the calling thread can block for
						  // about 600 ms before null is returned.
						  try { Thread.sleep(200); } catch (InterruptedException e) {}
					  } 
				  }finally{
					  // 恢复wifi原来的关闭状态
					  if(!iswmEna){ 
					   try{ 
					   // Because this runs in finally, Wi-Fi that was off is switched off again
					   // after a successful return inside the loop as well.
					   wm.setWifiEnabled(false); 
					   }catch(Exception e){ 
					   }
					  } 
				  }
				  return null; 
				  }else{ 
					  // A null WifiManager also reaches this line; the resulting exception is
					  // caught by the outer catch, so the result is null.
					  return wm.getConnectionInfo().getMacAddress();
				  } 
			  }catch(Exception e){
				  return null; 
			  } 
			  
	}
	
	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 *            应用的上下文对象
	 * @return 连接标志位
	 */
	public static boolean checkNetworkAvailable(Context context) {
		// Both failure paths show a Toast, so this has to be called from a thread with a Looper,
		// normally the main thread.
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Toast.makeText(
					context,
					context.getString(ResourceUtils.getStringId(context,
							"qb_no_connection")), Toast.LENGTH_SHORT).show();
			return false;
		} else {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// This checks isAvailable, not isConnected, so a network that could be set up counts
			// as available.
			if (info == null || !info.isAvailable()) {
				Toast.makeText(
						context,
						context.getString(ResourceUtils.getStringId(context,
								"qb_no_connection")), Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * 获取屏幕长宽
	 * 
	 * @param context
	 *            应用的上下文对象
	 * @return 包含屏幕长、宽的整型数组
	 */
	public static int[] getScreenSize(Context context) {
		WindowManager wm = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		// Pixel size of the default display in its current orientation, returned as {width,
		// height}.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		return new int[] { width, height };
	}

	/**
	 * 以750为基准按屏幕宽度等比例设置imageView的宽高（imageView使用RelativeLayout布局参数）
	 * 
	 * @param imageView
	 *            需要设置大小的imageView
	 * @param height
	 *            基准尺寸
	 * @param screenWidth
	 *            屏幕宽度
	 */
	public static void scaleImageSize(ImageView imageView, int height,
			int screenWidth) {
		// The cast requires the ImageView to sit in a RelativeLayout; other layout params throw
		// ClassCastException.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
				.getLayoutParams();
		// The view is made square; for example, screenWidth 1080 and height 100 give 1080 * 100 /
		// 750 = 144, plus 10, which is 154 px.
		layoutParams.width = layoutParams.height = screenWidth * height / 750 + 10;
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * 提示异常状态的弹窗
	 * 
	 * @param context
	 *            应用上下文对象
	 * @param message
	 *            提示内容
	 * @param onClickListener
	 *            确认按钮回掉函数 没有的话传null
	 */
	public static void showAlertDialog(Context context, String message,
			DialogInterface.OnClickListener onClickListener) {
		try {
			// The dialog cannot be cancelled with back or an outside tap, so the positive button
			// is the only way to close it; any exception while building or showing is printed and
			// no dialog appears.
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle(ResourceUtils.getString(context,"qb_dialog_title"))
					.setMessage(message)
					.setPositiveButton(ResourceUtils.getString(context,"qb_dialog_confirm"), onClickListener)
					.setCancelable(false).create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

   /**
    * The wrappers call both listeners without a null check after dismissing, so neither listener
    * may be null; null or empty button text falls back to the resource strings.
    */
   public static void showConfirmDialog(Context context, String message, String cancelBtnText, String okBtnText, final View.OnClickListener okClickListener, final View.OnClickListener cancelClickListener) {
       final UcfDialog ucfDialog = new UcfDialog(context,ResourceUtils.getStyleId(context,"qb_loading_dialog"), false);

       ucfDialog.setContent(message);
       ucfDialog.setTitleVisible(false);
       ucfDialog.setConfirmBtn(isNullOrEmpty(okBtnText) ? ResourceUtils.getString(context,"qb_dialog_confirm"):okBtnText, new DialogConfirmClickListener(ucfDialog, okClickListener));
       ucfDialog.setCancelBtn(isNullOrEmpty(cancelBtnText) ? ResourceUtils.getString(context,"qb_dialog_cancel") : cancelBtnText, new DialogCancelClickListener(ucfDialog, cancelClickListener));
       ucfDialog.show();
   }

   public static void showKnowDialog(Context context, String message, View.OnClickListener clickListener, boolean styleVisible,String styleText) {
       // Same style as the confirm dialog but with true as the third constructor argument, and a
       // single button.
       final UcfDialog ucfDialog = new UcfDialog(context, ResourceUtils.getStyleId(context, "qb_loading_dialog"), true);

       ucfDialog.setContent(message);
       ucfDialog.setTitleVisible(false);
       ucfDialog.setConfirmBtn(ResourceUtils.getString(context,"qb_btn_i_know"), new DialogKnowClickListener(ucfDialog, clickListener));
       // With styleVisible false the style text is left unset; otherwise the given text is used,
       // or the resource text when styleText is null or empty.
       if(styleVisible){
    	   if(isNullOrEmpty(styleText)){
		    	    ucfDialog.setStyleText(ResourceUtils.getString(context, "qb_tips_phone_num"),true,null,null);
    	   }else{
    	        ucfDialog.setStyleText(styleText,true,null,null);
    	   }
       }
       ucfDialog.show();
   }
   
   

	/**
	 * 格式化时间
	 * 
	 * @param inputStr
	 *            时间字符串
	 * @return 时间
	 */
	public static String formatDateTime(String inputStr) {
		// Null or empty input gives "", and input shorter than 10 characters comes back unchanged.
		if (inputStr == null || inputStr.equals("")) {

			return "";

		} else if (inputStr.length() < 10) {

			return inputStr;

		}

		// After stripping, characters 0 to 3 are skipped, 4 to 5 are read as month, 6 to 7 as day,
		// 8 to 9 as hour and 10 to 11 as minute, giving the shape "M月d日 H:mm".
		String dateStr = inputStr.replace(" ", "").replace("-", "").replace(":", "");

		try {
			String time = "";

			time += dateStr.substring(4, 6);

			// Month, day and hour lose one leading zero, so "03" becomes "3".
			if (time.startsWith("0")) {
				time = time.substring(1);
			}

			time += "月";

			String day = dateStr.substring(6, 8);
			if (day.startsWith("0")) {
				time += day.substring(1);
			} else {
				time += day;
			}

			time += "日";

			String hour = dateStr.substring(8, 10);
			if (hour.startsWith("0")) {
				time += (" " + hour.substring(1));
			} else {
				time += (" " + hour);
			}

			time += ":";

			// Minutes keep their leading zero, so "07" stays "07".
			String min = dateStr.substring(10, 12);

			time += min;

			return time;

		} catch (Exception e) {
			// Stripped text shorter than 12 characters makes substring throw, and the stripped
			// digits are returned; for example, a 10-character date with two dashes comes back as
			// its 8 digits.
			e.printStackTrace();
			return dateStr;
		}
	}

	/**
	 * 获取url中的参数
	 */
	public static Map<String, String> parseQueryToMap(String url) {
		// Example: "x?a=1&b&c=2=3" gives {a=1, b="", c=2}; values are not URL-decoded, and a
		// repeated key keeps its last value.
		Map<String, String> queryMap = new HashMap<String, String>();
		String[] queryStringPairs = null;

		String queryString = extractQuery(url);
		if (queryString == null) {
			return queryMap;
		}
		// Empty pieces from "&&" split to [""] and are skipped below, and "a=" splits to ["a"],
		// which stores an empty value.
		queryStringPairs = queryString.split("[&]");

		for (String queryStringPair : queryStringPairs) {
			String[] queryPair = null;
			queryPair = queryStringPair.split("[=]");

			// A pair such as "=x" has an empty key but two parts, so it is stored under "".
			if (queryPair.length > 1) {
				queryMap.put(queryPair[0], queryPair[1]);
			} else {
				if (!"".equals(queryPair[0])) {
					queryMap.put(queryPair[0], "");
				}
			}
		}
		return queryMap;
	}

	public static Map<String, String> parseParamsToMap(String url) {
		Map<String, String> queryMap = new HashMap<String, String>();
		String[] queryStringPairs = null;

		// The whole argument is treated as the query, so a '?' prefix stays part of the first key,
		// and null input throws.
		String queryString = url;
		queryStringPairs = queryString.split("[&]");

		for (String queryStringPair : queryStringPairs) {
			String[] queryPair = null;
			queryPair = queryStringPair.split("[=]");

			if (queryPair.length > 1) {
				queryMap.put(queryPair[0], queryPair[1]);
			} else {
				if (!"".equals(queryPair[0])) {
					queryMap.put(queryPair[0], "");
				}
			}
		}
		return queryMap;
	}

	private static String extractQuery(String URLStr) {
		String queryString = null;
		String tmpString = null;
		String trimURI = null;

		// The part after the first '?' is returned, and text after any later '?' is dropped;
		// "?a=1" gives "a=1", while "p?" gives null because split drops trailing empty strings.
		trimURI = URLStr.trim();
		tmpString = trimURI;
		String[] qsTmp = tmpString.split("[?]");
		if (trimURI.length() > 1 && qsTmp.length > 1) {
			if (qsTmp[1] != null) {
				queryString = qsTmp[1];
			}
		}
		return queryString;
	}

	/**
	 * 判断是否有照相机权限
	 * 
	 * @param context
	 */
	public static boolean hasCameraPermission(Context context) {
		boolean result = false;

		PackageManager localPackageManager = context.getPackageManager();
		int check = localPackageManager.checkPermission(
				"android.permission.CAMERA", context.getPackageName());
		// 0 is PackageManager.PERMISSION_GRANTED, so any other result means not granted.
		if (0 == check) {
			result = true;
		}
		return result;
	}
	
	public static  boolean isWeChatAvailable(Context context,String appId){
        // Each call creates a new API object and registers appId again before checking that the
        // app is installed and supports the API.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
        boolean availble = api.isWXAppInstalled() && api.isWXAppSupportAPI();
        return availble;
     }
    
	public static int dpToPx(Context context,float dp)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; 15 dp at
        // density 1.5 gives 22.5 + 0.5 = 23.
        int px = (int) (dp * metrics.density + 0.5f);
        return px;
    }

}

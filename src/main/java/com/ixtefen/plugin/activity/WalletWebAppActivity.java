/*
 * Hosts a wallet H5 page in a WebView and links it to native features. The page comes from a URL
 * or an inline HTML string passed in the launching Intent. Back handling uses canExit,
 * goBackRequested, webBackPending and backToH5: it either hands back to the page's
 * backbuttontapped(), steps back in WebView history, or finishes the activity. Native results such
 * as a scanned code or a picked contact go to the page by loading a javascript: URL that calls
 * setcontacts with an escaped JSON string. A local broadcast reloads a deferred URL, a Handler
 * message opens a trade-record detail screen, and onDestroy detaches the WebView, destroys it and
 * deletes its cache files.
 */
package com.ixtefen.plugin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtefen.plugin.callback.RequestCallback;
import com.ixtefen.plugin.model.BaseModel;
import com.ixtefen.plugin.model.WalletTradeRecordResultDetails;
import com.ixtefen.plugin.utils.ActivityCollector;
import com.ixtefen.plugin.utils.Constants;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.utils.WalletListener;
import com.ixtefen.plugin.utils.WalletUtils;
import com.ixtefen.plugin.views.UcfTitleView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletWebAppActivity extends BaseActivity {

    /**
     * Assigned from the layout in onCreate, then destroyed and set to null in onDestroy.
     */
    protected WebView mWebView;
    protected HashMap<String, String> mDownloadingMap = new HashMap<>();
    protected boolean mIsPlayAfterDownload = false;

    ProgressBar progressBar;
    /**
     * Stays false until the first onPageFinished, so the back key is swallowed while the first
     * page is still loading.
     */
    boolean canExit;
    protected String mUrl;
    /**
     * Set by isCanDoGoBack. onPageFinished reads it and clears the WebView history only when it is
     * set and webBackPending is false.
     */
    boolean goBackRequested;
    LinearLayout refreshLayout;
    ImageView refreshImage;
    protected boolean isBack;
    /**
     * True only when the Intent's navType is exactly "1". It turns off in-history back in
     * isCanDoGoBack and adds a close button that only finishes the activity.
     */
    boolean isNavTypeOne;
    TextView titleTextView;
    UcfTitleView titleView;
    String title;
    protected Context mContext;
    boolean isFinishing;
    /**
     * Request codes that onActivityResult switches on; initGPS uses REQUEST_LOCATION when it opens
     * the system location settings.
     */
    final int REQUEST_QRCODE = 1110, REQUEST_CONTACT = 1011, REQUEST_LOCATION = 1012;

    /**
     * When non-null, every entry is copied into the JSON sent by setQrcodeToH5 after customerNo,
     * so a key named customerNo would replace the scanned value.
     */
    Map<String, String> extraParams;

    boolean isFromTradeDetail;

    /**
     * Reloaded in onActivityResult when the user comes back from the location settings screen.
     */
    String locationUrl, qrCodeText;
    /**
     * When true, both the hardware back key and the title back button call the page's
     * backbuttontapped() instead of any native navigation.
     */
    boolean gpsDisabled = false, backToH5 = false;
    String databasePath;//数据库路径
    /**
     * Static, so one registered listener serves every instance and outlives each activity; doShare
     * does nothing while it is null.
     */
    public static WalletListener mShareListener;
    /**
     * Reset to false in onCreate before the first load and set to true by isCanDoGoBack; while it
     * is true, onPageFinished leaves the history alone.
     */
    boolean webBackPending = false;
    protected String request_token;
    /**
     * Loaded into the WebView and then emptied when a BROADCAST_WXPAY local broadcast arrives;
     * null or empty means there is nothing to load.
     */
    String pendingWxUrl;
    /**
     * Wires the title bar, WebView settings and both clients before loading any content, so the
     * first page's start, finish, progress and error callbacks already reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        goBackRequested = false;
        setContentView(ResourceUtils.getLayoutId(mContext, "qb_webapp_activity"));
        refreshLayout = (LinearLayout) findViewById(ResourceUtils.getIdId(mContext, "refresh_layout"));
        refreshImage = (ImageView) findViewById(ResourceUtils.getIdId(mContext, "im_refresh"));
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the URL from the Intent, not the current page, so after in-page
                // navigation a refresh returns to the starting URL.
                mWebView.loadUrl(mUrl);
            }
        });
        progressBar = (ProgressBar) findViewById(ResourceUtils.getIdId(mContext, "progressbar"));
        progressBar.setMax(100);
        titleView = (UcfTitleView) findViewById(ResourceUtils.getIdId(mContext, "title"));
        titleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: the page handles back first, then WebView history, and only if
                // neither applies does the activity finish.
                if (backToH5) {
                    setBackToH5();
                    return;
                }
                if (isCanDoGoBack()) return;
                finish();
            }
        });
        titleView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from a trade detail, close also finishes every trade activity held
                // by ActivityCollector, not just this one.
                if (isFromTradeDetail)
                    ActivityCollector.getInstance().finishTradeActivities();
                finish();
            }
        });
        // Hidden at start; isCanDoGoBack shows it the first time it steps back, so the user can
        // leave from a deeper page in one tap.
        titleView.setCloseClickVisiable(false);
        Intent intent = getIntent();
        if (intent != null) {
            isFromTradeDetail = intent.getBooleanExtra("isFromTradeDetail", false);
            String temUrl = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            //isNavTypeOne navType为空，或为除"1"以外的值，都按照类型2
            String navType = intent.getStringExtra("navType");
            if (navType != null && navType.equals("1")) {
                isNavTypeOne = true;
            } else {
                isNavTypeOne = false;
            }
            mUrl = temUrl;

            // The title view is only looked up and set when an Intent is present and carries a
            // non-empty title; otherwise the layout's own text stays.
            titleTextView = (TextView) findViewById(ResourceUtils.getIdId(mContext, "title_text"));
            if (!WalletUtils.isNullOrEmpty(title))
                titleTextView.setText(title);
        }

        // For nav type one, this extra close button only finishes, without the trade-activity
        // cleanup done by the close listener above.
        if (isNavTypeOne) {
            titleView.setCloseButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mWebView = (WebView) findViewById(ResourceUtils.getIdId(mContext, "web_view"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // One private app directory holds the app cache, the Web SQL databases and the geolocation
        // database.
        databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        LogUtils.logWithTag("ouou", "文件路径：" + databasePath);
        webSettings.setAppCacheEnabled(true); //开启Application Caches功能
        webSettings.setAppCachePath(databasePath);
        webSettings.setDatabaseEnabled(true); //开启database storage API功能
        webSettings.setDatabasePath(databasePath);
        webSettings.setDomStorageEnabled(true); //开启DOM storage API功能
        webSettings.setGeolocationEnabled(true); //开启Geolocation功能
        webSettings.setGeolocationDatabasePath(databasePath);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
        mWebView.setDownloadListener(mDownloadListener);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String urls, Bitmap favicon) {
                LogUtils.logWithTag("ouou", "onPageStarted--->" + urls);
                if (urls != null) {
                    if (urls.matches(".*actionbar=false.*")) {
                        titleView.setVisibility(View.GONE);
                    } else {
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logWithTag("ouou", "shouldOverrideUrlLoading--->" + url);
                if (url != null) {
                    if (url.matches(".*actionbar=false.*")) {
                        titleView.setVisibility(View.GONE);
                    } else {
                        titleView.setVisibility(View.VISIBLE);
                    }
                }
                // Returns the default decision, so the WebView still loads the URL itself; this
                // override only changes title visibility.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String urls) {
                LogUtils.logWithTag("ouou", "onPageFinished--->" + urls);
                // isFinishing is set in onKeyDown just before finish(), so late page callbacks do
                // not touch views of a closing activity.
                if (isFinishing)
                    return;
                canExit = true;
                // Clearing history makes the page reached by the back step the new history root,
                // so canGoBack reports false from there.
                if (!webBackPending && goBackRequested && !WalletUtils.isNullOrEmpty(urls)) {
                    view.clearHistory();
                    goBackRequested = false;
                }
                // URLs starting with data:text/html never hide the refresh layout, matching
                // onReceivedError, which never shows it for them.
                if (urls != null && !urls.startsWith("data:text/html")) {
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (isFinishing)
                    return;
                LogUtils.logWithTag("ouou", "onReceivedError--failingUrl-" + failingUrl + "===errorCode---=" + errorCode);
                if (failingUrl.startsWith("data:text/html"))
                    return;
                // Shows the refresh layout, whose button reloads mUrl; the next successful
                // onPageFinished hides it again.
                refreshLayout.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The page's alert() blocks until result.confirm() is called, so the only button
                // confirms. The dialog cannot be cancelled, and returning true tells the WebView
                // the alert was handled here.
                int id = getApplicationInfo().icon;
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(WalletWebAppActivity.this)
                        .setTitle(title).setIcon(id).setMessage(message).setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = mBuilder.create();
                alertDialog.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                final JsResult tResult = result;
                // OK maps to confirm() and Cancel to cancel(), which the page's confirm() receives
                // as true and false.
                new AlertDialog.Builder(WalletWebAppActivity.this)
                        .setMessage(message)
                        .setTitle("")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tResult.confirm();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tResult.cancel();
                                dialog.dismiss();
                            }
                        })
                        .show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; the bar stays visible on every value below 100 and
                // hides only at exactly 100.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            //获取地理位置，先征得用户同意
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // The third argument to invoke is false, so the decision is not remembered and the
                // prompt returns on each request. Allowing also runs initGPS to check that a
                // location provider is on.
                new AlertDialog.Builder(WalletWebAppActivity.this)
                        .setMessage(origin + " 请求获取您的位置")
                        .setCancelable(false)
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                                initGPS();
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            }
        });
        LogUtils.logWithTag("ouou", "webview--->mUrl:" + mUrl);
        webBackPending = false;

        // A non-empty htmlString takes precedence over the URL and is loaded with a null base URL
        // and a null history URL.
        String htmlString = getIntent().getStringExtra("htmlString");
        if (!WalletUtils.isNullOrEmpty(htmlString)) {
            mWebView.loadDataWithBaseURL(null, htmlString,
                    "text/html", "utf-8", null);
        } else {
            mWebView.loadUrl(mUrl);
        }
        // Registration depends on mLocalBroadcastManager being set by the base class; onDestroy
        // unregisters under the same null check.
        IntentFilter it = new IntentFilter();
        it.addAction("BROADCAST_WXPAY");
        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.registerReceiver(broadcastReceiver, it);

    }

    /**
     * Message what 1 carries a merchant number String in obj and starts getRecordDetail. Other
     * what values are ignored, and any exception (for example a non-String obj) is swallowed.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        String id = (String) msg.obj;
                        getRecordDetail(id);
                        break;
                }
            } catch (Exception e) {

            }
            super.handleMessage(msg);
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("BROADCAST_WXPAY".equals(action)) {
                if (!WalletUtils.isNullOrEmpty(pendingWxUrl)) {
                    mWebView.loadUrl(pendingWxUrl);
                    pendingWxUrl = "";
                }
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the caches first, then detaches both clients so no callback reaches a destroyed
        // activity. It removes the WebView from its parent before destroy() so the view tree no
        // longer holds it.
        LogUtils.log("onDestroy---webview");
        if (mWebView != null) {
            clearWebViewCache();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        if (mLocalBroadcastManager != null && broadcastReceiver != null)
            mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
        Constants.ISINWALLET = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key order: hand back to the page, swallow the key while the first page is loading,
        // step back in history, and otherwise finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backToH5) {
                setBackToH5();
                return true;
            }
            if (!canExit) {
                return true;
            }
            if (isCanDoGoBack()) return true;
            // Set before the clients are detached, so any callback already queued returns early in
            // onPageFinished and onReceivedError.
            isFinishing = true;
            if (mWebView != null) {
                LogUtils.log("清除");
                mWebView.stopLoading();
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
            }
            LogUtils.logWithTag("ouou", "####onKeyDown--finish");
            Constants.ISINWALLET = false;
            finish();
        }
        // Non-back keys get default handling, and a back key that reached finish() is still passed
        // on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back only when history exists and the nav type is not one; callers return at once on
     * true. It also shows the close button and sets the flags that onPageFinished checks.
     */
    public boolean isCanDoGoBack() {
        if (mWebView.canGoBack() && !isNavTypeOne) {
            titleView.setCloseClickVisiable(true);
            webBackPending = true;
            mWebView.goBack();
            goBackRequested = true;
            isBack = true;
            return true;
        }
        return false;
    }

    /**
     * Each case acts only on its own request code; unknown codes fall through with only the
     * superclass handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtils.log("####requestCode:" + requestCode);
        switch (requestCode) {
            case REQUEST_QRCODE:
                // The scanner result is read from the "result" extra; a missing bundle or an empty
                // result sends nothing to the page.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        String scanResult = bundle.getString("result");
                        if (!WalletUtils.isNullOrEmpty(scanResult)) {
                            setQrcodeToH5(scanResult);
                        }
                    }
                }
                break;
            case REQUEST_CONTACT:
                // Any failure, such as a null intent on RESULT_OK or a cursor with no rows, is
                // caught and shown as a short toast instead of crashing.
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        Uri contactData = intent.getData();
                        Cursor cursor = managedQuery(contactData, null, null, null, null);
                        cursor.moveToFirst();
                        getContactPhone(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(WalletWebAppActivity.this, "选择联系人失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_LOCATION:
                LogUtils.log("定位resultCode:" + resultCode);
                // Runs whatever the result code is, reloading locationUrl so the page can retry
                // once the user may have turned a provider on.
                mWebView.loadUrl(locationUrl);
                break;
        }
    }


    /**
     * Reads the picked contact's display name. If it has phone numbers, queries the Phone table
     * for that contact ID, takes the first non-empty number, normalizes it and passes name and
     * number to the page.
     */
    private void getContactPhone(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        // 取得联系人名字
        int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        String name = cursor.getString(nameFieldColumnIndex);
        int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        String result = "";
        if (hasPhoneNumber > 0) {
            // 取得联系人ID
            String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactID, null, null);
            if (phone.moveToFirst()) {
                CharSequence[] arrPhoneNumber = new CharSequence[phone.getCount()];
                while (!phone.isAfterLast()) {
                    int numberIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    // 得到号码
                    String strPhoneNumber = phone.getString(numberIndex);
                    // Keeps the number just read and stops at the first non-empty one, so with
                    // rows "" then "123" the result is "123".
                    result = strPhoneNumber;
                    if (strPhoneNumber != null && !"".equals(strPhoneNumber))
                        break;
                    phone.moveToNext();
                }
                if (!phone.isClosed()) {
                    phone.close();
                }
                LogUtils.logWithTag("ouou", "result:" + result);
                if (result != null) {
                    // Example: "+86 123-4567" loses the +86 prefix, then its dashes and spaces,
                    // leaving "1234567".
                    if (result.startsWith("+86"))
                        result = result.substring(3);
                    result = result.replace("-", "").replace(" ", "");
                }
                String phoneNumber = result.replace("-", "");
                // Only a non-empty number reaches the page; a contact without phone numbers sends
                // nothing at all.
                if (phoneNumber != null && !WalletUtils.isNullOrEmpty(phoneNumber))
                    setContactsToH5(name, phoneNumber);
            } else {
                phone.close();
            }
        }

    }

    /**
     * Static setter for the shared share listener; a later call replaces the earlier listener for
     * all instances.
     */
    public static void registShareListener(WalletListener listener) {
        mShareListener = listener;
    }

    public WalletListener getShareListener() {
        return mShareListener;
    }

    /**
     * Sends {"name":...,"phone":...} as escaped JSON text inside a single-quoted argument to the
     * page's global setcontacts, so the page receives a string, not an object.
     */
    public void setContactsToH5(String name, String phone) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("phone", phone);
            LogUtils.logWithTag("ouou", "json.toString():" + json.toString());
            mWebView.loadUrl("javascript:setcontacts('" + escapeJsString(json.toString()) + "')");
        } catch (JSONException e) {
            LogUtils.logWithTag("ouou", e.toString());
        }
    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {

        // Removes two named WebView databases through deleteDatabase and recursively deletes
        // webdatabase under the files directory and webviewCache under the cache directory. The
        // databasePath directory set in onCreate is not among these paths.
        LogUtils.logWithTag("ouou", "清除WebView缓存");
        //清理Webview缓存数据库
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            File dbPath = new File(getFilesDir().getAbsolutePath() + "/webdatabase/");
            File m = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
            if (m != null && m.exists()) {
                deleteFile(m);
            }
            if (dbPath != null && dbPath.exists()) {
                deleteFile(dbPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除文件，如果是文件夹则递归删除其中的文件后再删除文件夹本身
     */
    public void deleteFile(File file) {
        LogUtils.logWithTag("ouou", "delete file path=" + file.getAbsolutePath());
        // Children are deleted first because File.delete cannot remove a non-empty directory; a
        // plain file gets delete() once inside and once after the branch.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            LogUtils.logWithTag("ouou", "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * The type argument is not used. It refreshes the activities held by ActivityCollector,
     * returns RESULT_OK to the caller and finishes.
     */
    public void refreshFromWeb(String type){
        ActivityCollector.getInstance().refreshActivities();
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Uses the same setcontacts page function as the contact picker, but sends the scanned text
     * under customerNo plus any extraParams entries.
     */
    public void setQrcodeToH5(String qrCodeText) {
        try {
            JSONObject json = new JSONObject();
            json.put("customerNo", qrCodeText);
            if (extraParams != null) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    LogUtils.logWithTag("ouou", "===>key:" + key + "   value:" + value);
                    json.put(key, value);
                }
            }
            LogUtils.logWithTag("ouou", "setQrcodeToH5---json.toString():" + json.toString());
            mWebView.loadUrl("javascript:setcontacts('" + escapeJsString(json.toString()) + "')");
        } catch (JSONException e) {
            LogUtils.logWithTag("ouou", e.toString());
        }
    }

    /**
     * Escapes text for a single-quoted JavaScript string inside a javascript: URL. Backslash and
     * single quote are backslash-escaped, line breaks and U+2028/U+2029 become escapes because
     * they end a string literal, and % becomes \x25 so the URL's percent-decoding cannot turn
     * "%27" into a quote. For example, {"n":"O'N"} becomes {\x22n\x22:\x22O\'N\x22}.
     */
    private static String escapeJsString(String s) {
        // The extra 16 characters leave room for a few escapes before the builder must grow.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\x22"); break;
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Only when both the GPS and the network provider are off does it set gpsDisabled and offer
     * the settings screen under REQUEST_LOCATION; cancelling clears the flag again. If either
     * provider is on, it does nothing.
     */
    final void initGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean socEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !socEnabled) {
            gpsDisabled = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您的gps未开启，请打开GPS");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, REQUEST_LOCATION);
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gpsDisabled = false;

                }
            });
            builder.show();
        }
    }

    /**
     * Calls the page's global backbuttontapped(), leaving the page to decide what back means while
     * backToH5 is set.
     */
    public void setBackToH5() {
        try {
            mWebView.loadUrl("javascript:backbuttontapped()");
        } catch (Exception e) {
            LogUtils.logWithTag("ouou", e.toString());
        }
    }

    /**
     * Builds the query URL from the current base URL, the merchant and member IDs in Constants and
     * the given merchant number, then posts it through the base class with the progress flag on.
     */
    public void getRecordDetail(String merchantNo) {
        StringBuffer sb = new StringBuffer();
        sb.append(Constants.getCurrUrl()).append("/wallet/querySelfSingleTradeRecord").append("?");
        sb.append("merchantId=").append(Constants.merchantId);
        sb.append("&memberUserId=").append(Constants.memberUserId);
        sb.append("&merchantNo=").append(merchantNo);
        post(sb.toString(), true, new RequestCallback() {
            @Override
            public <T> void onModel(T model) {
                closeProgressDialog();
                if (model != null) {
                    // The callback receives the class passed as the last post argument, which is
                    // why the cast is to WalletTradeRecordResultDetails. On success it opens the
                    // detail screen marked fromH5 and finishes this page; on failure it only
                    // closes the dialog.
                    WalletTradeRecordResultDetails recordDetail = (WalletTradeRecordResultDetails) model;
                    Intent intent = new Intent(mContext, WXWalletTradeDetailActivity.class);
                    intent.putExtra("data", recordDetail);
                    intent.putExtra("fromH5", true);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(BaseModel model) {
                closeProgressDialog();
            }
        }, WalletTradeRecordResultDetails.class);
    }


    /**
     * Each field is URL-decoded as UTF-8 before being handed over, so "a%20b" or "a+b" becomes "a
     * b". If decoding fails, the share still goes out without the fields not yet added.
     */
    public void doShare(String url, String img, String title, String desc) {
        if (mShareListener != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("type", "web");
            map.put("channel", new String[]{"wechatsession", "wechattimeline"});
            try {
                map.put("title", URLDecoder.decode(title, "utf-8"));
                map.put("content", URLDecoder.decode(desc, "utf-8"));
                map.put("url", URLDecoder.decode(url, "utf-8"));
                map.put("image", URLDecoder.decode(img, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            mShareListener.onShareClick(this, map);
        }
    }

    /**
     * Only logs the download details; no download is started and the page gets no response.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            LogUtils.log(url + "=====" + contentDisposition + "===" + mimetype);
        }
    };

}

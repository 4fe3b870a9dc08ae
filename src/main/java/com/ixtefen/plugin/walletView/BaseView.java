/*
 * Serves as a base LinearLayout for wallet pages. It keeps the Context and Intent the page was
 * built with, a next-button clickable flag, and one shared loading dialog. The post helpers show
 * that dialog and send through the RequestSender singleton. When a send returns false, they
 * re-enable the next button and close the dialog. Otherwise the dialog stays up until
 * closeProgressDialog runs, either directly or by posting MSG_CLOSE_LOADING_DIALOG to mHandler.
 * The lifecycle and key methods are empty hooks for subclasses.
 */
package com.ixtefen.plugin.walletView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.ixtefen.plugin.callback.RequestCallback;
import com.ixtefen.plugin.callback.RequestSender;
import com.ixtefen.plugin.utils.ActivityCollector;
import com.ixtefen.plugin.utils.LogUtils;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.views.CircleProgressDialog;

public class BaseView extends LinearLayout {
    Intent intent;
    Context context;
    public int pageType;
    /**
     * Message code that mHandler answers by running closeProgressDialog on the handler's own
     * looper thread.
     */
    protected final int MSG_CLOSE_LOADING_DIALOG = 100;
    protected final String KEY_USERID = "key_user_id";
    protected final String KEY_MERCHANTID = "key_merchant_id";
    protected final String KEY_SIGN = "sign";
    protected final String KEY_RECEIVER = "key_receiver";
    public static final String KEY_PAGETYPE = "pageType";
    protected final String KEY_REAL_NAME = "key_real_name";
    protected final String KEY_CARD_TYPE = "key_card_type";
    protected final String KEY_BANK_CARD_NO = "key_bank_card_no";
    protected final String KEY_BANK_CARD_PHONE = "key_bank_card_phone";
    protected final String KEY_CARD_NO = "key_card_no";
    protected final String KEY_MOBILE_NO = "key_mobile_no";
    public static final String KEY_FROM = "enter_from";
    protected final String KEY_APPID = "key_app_id";
    /**
     *  是否按钮可点击
     */
    protected boolean isNextBtnCanClick = true;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected BroadcastReceiver myBroadcastReceiver;
    /**
     * Built with the no-argument Handler constructor during field initialisation, so it is bound
     * to the Looper of the thread that constructs the view. Any message code other than
     * MSG_CLOSE_LOADING_DIALOG is ignored.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_LOADING_DIALOG:
                    closeProgressDialog();
                    break;

                default:
                    break;
            }
        };
    };
    ActivityCollector controlCallback;

    /**
     * Stores the collector in controlCallback; a second call replaces the earlier one.
     */
    public void regestControlCall(ActivityCollector call){
        this.controlCallback = call;
    }

    /**
     * Neither constructor inflates anything. They only keep the context, which the progress dialog
     * is later built from, and the starting intent.
     */
    public BaseView(Context context, Intent intent) {
        super(context);
        this.context = context;
        this.intent = intent;
    }

    public BaseView(Context context, AttributeSet attrs, Intent intent) {
        super(context, attrs);
        this.context = context;
        this.intent = intent;
    }

    /**
     * Empty hooks: the base view does nothing on activity result, pause or resume.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    protected void setNextBtnClickable(boolean isNextBtnCanClick) {
        this.isNextBtnCanClick = isNextBtnCanClick;
    }

    protected boolean getNextBtnClickable() {
        return this.isNextBtnCanClick;
    }

    /**
     * Logs and returns false, so by default the key event is reported as not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.logWithTag("ouou", "onKeyDown333");
        return false;
    }

    /**
     * 网络进度
     */
    public CircleProgressDialog mReadingProgress;

    /**
     * 显示网络进度
     */
    public void showProgressDialog(String msg) {
        // A dialog that is already showing is left alone, including its current message. An
        // instance that was dismissed but not dropped is reused. A new one with the
        // qb_loading_dialog style is built only when the field is null.
        if(mReadingProgress == null || !mReadingProgress.isShowing()){
            if (mReadingProgress == null) {
                mReadingProgress = new CircleProgressDialog(context, ResourceUtils.getStyleId(context, "qb_loading_dialog"));
            }
            mReadingProgress.setMessage(msg);
            // Forced non-cancelable here, so the back key cannot close this variant.
            mReadingProgress.setCancelable(false);
            mReadingProgress.show();
        }
    }

    public void showProgressDialog() {
        if(mReadingProgress == null || !mReadingProgress.isShowing()){
            if (mReadingProgress == null) {
                mReadingProgress = new CircleProgressDialog(context, ResourceUtils.getStyleId(context, "qb_loading_dialog"));
            }
            mReadingProgress.setCancelable(false);
            mReadingProgress.show();
        }
    }

    /**
     * 关闭网络进度
     */
    public void closeProgressDialog() {
        // Dismisses and drops the instance, so the next show call builds a fresh dialog. Does
        // nothing when no dialog exists.
        if (mReadingProgress != null) {
            mReadingProgress.dismiss();
            mReadingProgress = null;
        }
    }

    public void showProgressDialog(String msg, boolean cancel){
        if(mReadingProgress == null || !mReadingProgress.isShowing()){
            if (mReadingProgress == null) {
                mReadingProgress = new CircleProgressDialog(context, ResourceUtils.getStyleId(context, "qb_loading_dialog"));
            }
            // Cancelability comes from the caller, and no dismiss listener is attached here.
            mReadingProgress.setCancelable(cancel);
            mReadingProgress.setMessage(msg);
            mReadingProgress.show();
        }

    }
    public void showProgressDialog(boolean cancel){
        if(mReadingProgress == null || !mReadingProgress.isShowing()){
            if (mReadingProgress == null) {
                mReadingProgress = new CircleProgressDialog(context, ResourceUtils.getStyleId(context, "qb_loading_dialog"));
            }
            mReadingProgress.setCancelable(cancel);
            mReadingProgress.show();
            // Only a cancelable dialog gets the listener. Whenever that dialog is dismissed,
            // cancel() is called and RequestSender is told to cancel its requests.
            if(cancel) {
                mReadingProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel();
                    }
                });
            }
        }
    }
    /**
     * 进行服务器通信，不带可选参数
     * @param hasSign sign是否加密
     * @param callback 回调
     * @param cls 参数类型
     * @Title: post
     */
    protected <T> void post(String path , boolean hasSign, RequestCallback callback, Class<T> cls){
        // The dialog is shown before sending. If post reports false, the button is re-enabled and
        // the dialog closed at once; on true the dialog remains until something closes it.
        showProgressDialog();
        boolean success = RequestSender.getInstance().post(context, path, hasSign, callback, cls, false, false);
        if (!success) {
            setNextBtnClickable(true);
            closeProgressDialog();
        }
    };
    /**
     * No dialog and no check of the return value, so a failed send leaves the button flag
     * unchanged.
     */
    protected <T> void postWithoutLoading(String path , boolean hasSign, RequestCallback callback, Class<T> cls){
        RequestSender.getInstance().post(context, path, hasSign, callback, cls, false, false);
    }

    protected <T> void postWithoutLoadingNoDialog(String path , boolean hasSign, RequestCallback callback, Class<T> cls,boolean showDialog){
        // Goes through postWithFailure, passing showDialog as its last argument.
        RequestSender.getInstance().postWithFailure(context, path, hasSign, callback, cls, false, false,showDialog);
    }

    protected <T> void postWithoutLoadingJson(String path , boolean hasSign, RequestCallback callback, Class<T> cls){
        // Differs from postWithoutLoading only in passing true as the sixth argument.
        RequestSender.getInstance().post(context, path, hasSign, callback, cls, true, false);
    }
    /**
     * 进行服务器通信
     *
     * @param isDropable 是否可以被返回键取消
     * @param hasSign sign是否加密
     * @param callback  回调
     * @param cls 参数类型
     * @Title: post
     */
    protected   <T> void post(boolean isDropable, String path, boolean hasSign, RequestCallback callback, Class<T> cls){
        // isDropable becomes the dialog's cancelability. A dropable request can therefore be
        // stopped by dismissing the dialog, through the listener set in
        // showProgressDialog(boolean).
        showProgressDialog(isDropable);
        boolean success = RequestSender.getInstance().post(context, path, hasSign, callback, cls, false, false);
        if (!success) {
            setNextBtnClickable(true);
            closeProgressDialog();
        }
    }
    /**
     * 进行服务器通信，不带可选参数
     * @param hasSign sign是否加密
     * @param callback 回调
     * @param cls 参数类型
     * @param ignoreStatus  是否跳过状态校验
     * @Title: post
     * @return void
     */
    protected <T> void postIgnorStatus(String path , boolean hasSign, RequestCallback callback, Class<T> cls,boolean ignoreStatus){
        showProgressDialog();
        // Same as post, except that ignoreStatus is passed as the last argument.
        boolean success = RequestSender.getInstance().post(context, path, hasSign, callback, cls, false, ignoreStatus);
        if (!success) {
            setNextBtnClickable(true);
            closeProgressDialog();
        }
    }

    /**
     * 取消网络连接
     *
     */
    protected void cancel() {
        // Takes no view or path, so which requests stop is decided entirely by RequestSender.
        RequestSender.getInstance().cancelRequests();
    }
    /**
     * 进行服务器通信，不带可选参数
     * @param hasSign sign是否加密
     * @param callback 回调
     * @param cls 参数类型
     * @Title: post
     */
    protected <T> void postForOnline(String path , boolean hasSign, RequestCallback callback, Class<T> cls){
        showProgressDialog();
        // Same flow as post(String, ...), but the send goes through postPlain.
        boolean success = RequestSender.getInstance().postPlain(context, path, hasSign, callback, cls, false, false);
        if (!success) {
            setNextBtnClickable(true);
            closeProgressDialog();
        }
    }

}

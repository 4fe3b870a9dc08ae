/*
 * Base activity for the plugin's screens. On creation it locks portrait orientation and registers
 * a local receiver that finishes the activity when the exit action is broadcast, and onDestroy
 * unregisters that receiver and drops the loading dialog. One CircleProgressDialog lives in
 * mReadingProgress: the show methods create it lazily and closeProgressDialog discards it. The
 * post helpers show that dialog and hand the request to the RequestSender singleton. When the
 * sender returns false, they close the dialog again and set the next button flag back to true.
 */
package com.ixtefen.plugin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.ixtefen.plugin.callback.RequestCallback;
import com.ixtefen.plugin.callback.RequestSender;
import com.ixtefen.plugin.utils.ResourceUtils;
import com.ixtefen.plugin.views.CircleProgressDialog;

public class BaseActivity extends Activity {
    /**
     * Sending mHandler a message whose what equals 100 closes the loading dialog on the handler's
     * thread.
     */
    protected  final int MSG_CLOSE_LOADING_DIALOG = 100;
    public CircleProgressDialog mReadingProgress;

    protected final String KEY_RECEIVER = "key_receiver";
    public static final String KEY_FROM = "enter_from";


    //下一步按钮是否可以点击，多次提交与网络延迟
    protected boolean isNextBtnCanClick = true;

    protected BroadcastReceiver myBroadcastReceiver;

    protected LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Built in a field initializer with the no-argument constructor, so it binds to the looper of
     * the thread that constructs the activity.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_LOADING_DIALOG:
                    //关闭加载动画
                    closeProgressDialog();
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setProgressBarIndeterminateVisibility(false);

        //设置屏幕方向，不需要横竖屏切换，所以设置为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Each instance gets its own receiver, so one exit broadcast finishes every live activity
        // of this type that registered in the process.
        myBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // 收到退出广播，关闭页面
                if (BaseActivity.this != null && !BaseActivity.this.isFinishing()) {
                    BaseActivity.this.finish();
                }
            }
        };

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);


        if (mLocalBroadcastManager != null) {
            // Registered in onCreate and removed in onDestroy, so the activity reacts to the exit
            // action for its whole lifetime, including while in the background.
            mLocalBroadcastManager.registerReceiver(myBroadcastReceiver, new IntentFilter("com.ucfpay.plugin.EXIT"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(myBroadcastReceiver);
        }

        // Dismissing here also runs any dismiss listener set by showProgressDialog(true), which
        // cancels the sender's requests.
        if (mReadingProgress != null) {
            mReadingProgress.dismiss();
            mReadingProgress = null;
        }
    }


    /**
     * 设置下一步按钮可否点击
     */
    protected void setNextBtnClickable(boolean canClick) {
        this.isNextBtnCanClick = canClick;
    }

    /**
     * 获取下一步按钮是否可点击
     */
    protected boolean getNextBtnClickable() {
        return this.isNextBtnCanClick;
    }

    /*------------------------------------------- loading 显示相关-----------------------------------------------*/

    /**
     * 显示加载动画
     */
    public void showProgressDialog(String text) {
        // Runs only when no dialog exists or it is hidden. For example, showProgressDialog("A")
        // followed by showProgressDialog("B") while "A" is showing changes nothing, and "A" stays
        // on screen.
        if (mReadingProgress == null || !mReadingProgress.isShowing()) {
            if (mReadingProgress == null) {
                // A hidden dialog that was not closed through closeProgressDialog, such as one the
                // user cancelled, stays in the field and is reused here with its earlier settings.
                mReadingProgress = new CircleProgressDialog(this, ResourceUtils.getStyleId(BaseActivity.this, "qb_loading_dialog"));
            }
            mReadingProgress.setMessage(text);
            mReadingProgress.setCancelable(false);
            mReadingProgress.show();
        }
    }

    /**
     * 显示加载动画
     */
    public void showProgressDialog() {
        if (mReadingProgress == null || !mReadingProgress.isShowing()) {
            if (mReadingProgress == null) {
                mReadingProgress = new CircleProgressDialog(this, ResourceUtils.getStyleId(BaseActivity.this, "qb_loading_dialog"));
            }
            mReadingProgress.setCancelable(false);
            mReadingProgress.show();
        }
    }
    /**
     * 关闭加载动画
     */
    public void closeProgressDialog() {
        if (mReadingProgress != null) {
            mReadingProgress.dismiss();
            // Clearing the field makes the next show call build a fresh dialog with no leftover
            // message or listener.
            mReadingProgress = null;
        }
    }

    /**
     * 显示加载动画
     */
    public void showProgressDialog(String text, boolean cancelable) {
        if (mReadingProgress == null || !mReadingProgress.isShowing()) {
            if (mReadingProgress == null) {
                mReadingProgress = new CircleProgressDialog(this, ResourceUtils.getStyleId(BaseActivity.this, "qb_loading_dialog"));
            }
            mReadingProgress.setCancelable(cancelable);
            mReadingProgress.setMessage(text);
            mReadingProgress.show();
        }
    }

    /**
     * 显示加载动画，可取消时关闭动画会取消请求
     */
    public void showProgressDialog(boolean cancelable) {
        if (mReadingProgress == null || !mReadingProgress.isShowing()) {
            if (mReadingProgress == null) {
                mReadingProgress = new CircleProgressDialog(this, ResourceUtils.getStyleId(BaseActivity.this, "qb_loading_dialog"));
            }
            mReadingProgress.setCancelable(cancelable);
            mReadingProgress.show();
            if (cancelable) {
                // The listener fires on every dismissal of this instance, including
                // closeProgressDialog and onDestroy, so with cancelable true any close also
                // cancels the sender's requests.
                mReadingProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel();
                    }
                });
            }
        }
    }

    /*------------------------------------------- 网络请求相关-----------------------------------------------*/

    // post
    protected <T> void post(String url, boolean encrypted, RequestCallback callback, Class<T> tClass) {
        showProgressDialog();
        // On false, the dialog and the button flag are reset at once; on true, this method leaves
        // the dialog showing.
        boolean success = RequestSender.getInstance().post(this, url, encrypted, callback, tClass, false, false);
        if (!success) {
            setNextBtnClickable(true);
            closeProgressDialog();
        }
    }

    // post
    protected <T> void postWithoutLoading(String url, boolean encrypted, RequestCallback callback, Class<T> tClass) {
        // The return value is ignored: no dialog is shown and the next button flag is not touched,
        // whatever the sender reports.
        RequestSender.getInstance().post(this, url, encrypted, callback, tClass, false, false);
    }

    // post，不显示加载动画
    protected <T> void postWithoutLoadingNoDialog(String url, boolean encrypted, RequestCallback callback, Class<T> tClass, boolean showDialog) {
        // showDialog is passed through; the reply handler reports failures to the callback
        // either way.
        RequestSender.getInstance().postWithFailure(this, url, encrypted, callback, tClass, false, false, showDialog);
    }

    // post
    protected <T> void postWithoutLoadingJson(String url, boolean encrypted, RequestCallback callback, Class<T> tClass) {
        // Differs from postWithoutLoading only by passing true as the sixth sender argument.
        RequestSender.getInstance().post(this, url, encrypted, callback, tClass, true, false);
    }

    // post
    protected <T> void post(boolean isShow, String url, boolean encrypted, RequestCallback callback, Class<T> tClass) {
        // isShow is passed as cancelable, so the dialog always appears. isShow true only makes it
        // cancellable and makes its dismissal cancel the sender's requests.
        showProgressDialog(isShow);
        boolean success = RequestSender.getInstance().post(this, url, encrypted, callback, tClass, false, false);
        if (!success) {
            setNextBtnClickable(true);
            closeProgressDialog();
        }
    }


    // post
    protected <T> void postIgnorStatus(String url, boolean encrypted, RequestCallback callback, Class<T> tClass, boolean ignoreStatus) {
        showProgressDialog();
        // ignoreStatus fills the last sender argument; dialog and flag handling match post.
        boolean success = RequestSender.getInstance().post(this, url, encrypted, callback, tClass, false, ignoreStatus);
        if (!success) {
            setNextBtnClickable(true);
            closeProgressDialog();
        }
    }

    // cancel
    protected void cancel() {
        // No argument identifies this activity; the call goes to the shared sender instance.
        RequestSender.getInstance().cancelRequests();
    }


    // post
    protected <T> void postForOnline(String url, boolean encrypted, RequestCallback callback, Class<T> tClass) {
        showProgressDialog();
        // Uses postPlain instead of post; dialog and flag handling match post.
        boolean success = RequestSender.getInstance().postPlain(this, url, encrypted, callback, tClass, false, false);
        if (!success) {
            setNextBtnClickable(true);
            closeProgressDialog();
        }
    }
}

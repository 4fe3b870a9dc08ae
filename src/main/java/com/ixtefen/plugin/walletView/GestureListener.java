/*
 * Logs each gesture callback under the ouou tag and otherwise keeps SimpleOnGestureListener's
 * default behaviour.
 */
package com.ixtefen.plugin.walletView;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 重写 GestureDetector.SimpleOnGestureListener 类
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    // 双击的 Event
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Log.i("ouou", "onDoubleTap");

        // Every boolean override returns the superclass result, which is false, so none of these
        // gestures is reported as consumed.
        return super.onDoubleTap(e);
    }

    // 按下的 Event
    @Override
    public boolean onDown(MotionEvent e) {
        Log.i("ouou", "onDown");
        return super.onDown(e);
    }

    // 滑屏的 Event
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocities are in pixels per second, as supplied by GestureDetector.
        Log.i("ouou", "onFling:velocityX = " + velocityX + " velocityY" + velocityY);
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * 长按的 Event
     */
    @Override
    public void onLongPress(MotionEvent e) {
        Log.i("ouou", "onLongPress");
        super.onLongPress(e);
    }

    /**
     * 滚动的 Event
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // distanceX and distanceY are the movement since the previous onScroll call, not since the
        // down event.
        Log.i("ouou", "onScroll:distanceX = " + distanceX + " distanceY = " + distanceY);
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * 单击 的Event
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.i("ouou", "onSingleTapUp");
        return super.onSingleTapUp(e);
    }
}

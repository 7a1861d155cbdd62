/*
 * Abstract base screen. It adds helpers for typed view lookup, long toasts and one progress dialog
 * that is reused. dispatchTouchEvent sees every touch before the views do. The three swipe fields
 * carry one gesture's state from ACTION_DOWN to ACTION_UP, and setSwipeBackEnable can reset that
 * state in the middle of a gesture.
 */
package com.lanrinex.express.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * 所有页面的基类
 * <p>
 * onCreate 中依次调用 parserIntent(getIntent())、setContentView(getContentView())、initTitle()、
 * initViewAndListener()，所以子类在 parserIntent 里取到的数据可以在后两步使用。
 * 默认开启从屏幕左边缘向右滑动关闭页面，setSwipeBackEnable(false) 关闭。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 左边缘的触发宽度(dp)：按下点在这个范围内才算侧滑
     */
    private static final int SWIPE_EDGE_DP = 20;

    /**
     * Created on the first showProgressDialog call and reused afterwards, so a screen never stacks
     * two dialogs.
     */
    private ProgressDialog progressDialog;

    private boolean swipeBackEnable = true;

    /**
     * 本次手势是否从左边缘开始
     */
    private boolean isSwipeTracking = false;
    /**
     * Coordinates of the press in pixels; ACTION_UP reads them again to measure the gesture.
     */
    private float swipeDownX;
    private float swipeDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        // parserIntent 里因缺少参数已 finish() 的页面不再往下初始化
        if (isFinishing())
            return;
        setContentView(getContentView());
        initTitle();
        initViewAndListener();
    }

    /**
     * @return 页面布局 id
     */
    protected abstract int getContentView();

    /**
     * 标题栏设置。基类没有标题栏可设，子类覆盖时先调用 super.initTitle()。
     */
    protected void initTitle() {
        // 基类无标题栏，子类自行设置
    }

    /**
     * 查找控件、设置监听。基类没有控件，子类覆盖时先调用 super.initViewAndListener()。
     */
    protected void initViewAndListener() {
        // 基类无控件，子类自行设置
    }

    /**
     * 读取启动页面的 Intent，在 setContentView 之前执行。基类不读取任何参数。
     */
    protected void parserIntent(Intent intent) {
        // 基类无参数，子类自行读取
    }

    protected <T extends View> T findView(int id) {
        // Generic, so callers assign without a cast; a wrong target type fails with
        // ClassCastException at the assignment.
        return findViewById(id);
    }

    protected void showToastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示加载框，已显示时只更新文字
     *
     * @param msg        提示文字
     * @param cancelable 能否按返回键取消
     */
    protected void showProgressDialog(String msg, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(msg);
        // Set on every call, so a later call can change whether back cancels the dialog while it
        // stays on screen.
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 是否允许从左边缘右滑关闭页面，默认允许
     */
    protected void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        if (!enable) {
            // Clearing the flag stops a gesture already in progress from closing the screen on its
            // ACTION_UP.
            isSwipeTracking = false;
        }
    }

    /**
     * 侧滑返回：按下点在左边缘 SWIPE_EDGE_DP 以内，抬起时向右移动超过屏幕宽度的三分之一，
     * 且水平距离大于竖直距离，就关闭页面。触摸事件照常分发给页面；判定为侧滑时，抬起事件
     * 改为取消事件分发，避免抬起处的控件收到点击。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Edge width in pixels: 20 dp at density 3.0 is 60 px, so a press at x=45
                    // starts tracking and a press at x=80 does not.
                    float edge = SWIPE_EDGE_DP * getResources().getDisplayMetrics().density;
                    isSwipeTracking = ev.getX() <= edge;
                    swipeDownX = ev.getX();
                    swipeDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_CANCEL:
                    // 多指或被取消的手势不算侧滑
                    isSwipeTracking = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isSwipeTracking) {
                        isSwipeTracking = false;
                        float dx = ev.getX() - swipeDownX;
                        float dy = Math.abs(ev.getY() - swipeDownY);
                        // Example on a screen 1080 px wide: the threshold is 360 px. A swipe from
                        // x=10 to x=400 with 50 px of vertical drift gives dx=390 and closes the
                        // screen; dx=300 does not. A leftward swipe gives a negative dx and never
                        // passes.
                        if (dx > getResources().getDisplayMetrics().widthPixels / 3f && dx > dy) {
                            // Views that received the DOWN still need an end to the gesture.
                            // Sending it as CANCEL ends their pressed state, and returning true
                            // skips the normal dispatch of the UP below.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(ev);
                            finish();
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached by every event that does not complete a swipe, and by all events while swipe
        // back is off.
        return super.dispatchTouchEvent(ev);
    }
}

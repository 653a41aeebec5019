/*
 * Floating, draggable chip made of a text view followed by an icon, meant to be shown through
 * WindowManager. It takes the WindowManager and the shared layout params from the application, and
 * each drag writes new x and y into those params and hands them back to the window. A touch that
 * ends within 5 pixels of where it began counts as a tap and goes to the listener stored by
 * setOnClickListener rather than the normal click path.
 */
package com.velsalor.newxunchabao_xun.MyViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;

public class ImageViewWithText extends LinearLayout {
    private static ImageView mImageView;
    public static TextView mTextView;
    public static TextView mTextView2;
    //拖动控件
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams windowManagerParams;

    public ImageViewWithText(Context context, String str) {
        super(context);
        // The application's WindowManager; updateViewLayout on it only works once this view has
        // been added to a window.
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManagerParams = ((MyApp) getContext().getApplicationContext()).getWindowParams();
        setOrientation(HORIZONTAL);//设置横向布局
        setGravity(Gravity.CENTER);
        setBackground(getResources().getDrawable(R.drawable.bt_shape3));
        mImageView = new ImageView(context);
        mImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon4));
        mTextView = new TextView(context);
        mTextView2 = new TextView(context);
        mTextView.setText(str);
        mTextView.setText("");
        mTextView.setTextColor(Color.BLUE);
        addView(mTextView);//首先把文本内容框加入
        mImageView.setPadding(10, 10, 0, 10);
        addView(mImageView);//再把图片加入
    }

    private float mStartX;
    private float mStartY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取相对屏幕的坐标，即以屏幕左上角为原点
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // frame.top is the status bar height; subtracting it moves raw screen y into the
        // coordinate space the window params use.
        int statusBarHeight = frame.top;
        x = event.getRawX();
        y = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The finger's offset inside the view is kept so that a drag moves the view
                // without its corner jumping under the finger.
                mTouchX = event.getX();
                mTouchY = event.getY();
                mStartX = x;
                mStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                updateViewPosition();
                mTouchX = mTouchY = 0;
                // Tap example: down at (100, 200) and up at (103, 204) stays under 5 on both axes
                // and fires the listener; up at (110, 200) counts only as a drag.
                float x1 = Math.abs(x - mStartX);
                float y1 = Math.abs(y - mStartY);
                if (x1 < 5 && y1 < 5) {//若靠的太近，那视为点击，否则忽略
                    if (mClickListener != null) {
                        mClickListener.onClick(ImageViewWithText.this);
                    }
                }
                break;
        }
        // Consuming every event is what keeps MOVE and UP arriving at this view.
        return true;
    }


    private View.OnClickListener mClickListener;

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    private float mTouchX;
    private float mTouchY;
    private float x;
    private float y;

    /*
     *更新小浮动窗口的位置
     */
    private void updateViewPosition() {
        //更新浮动窗口位置参数
        windowManagerParams.x = (int) (x - mTouchX);
        // Example: finger at raw (300, 500) with a 50 status bar, grabbed at (20, 10) inside the
        // view, gives params x 280 and y 440.
        windowManagerParams.y = (int) (y - mTouchY);
        windowManager.updateViewLayout(this, windowManagerParams);//刷新显示
    }

    private void removeAllView() {
        removeAllViews();
    }
}

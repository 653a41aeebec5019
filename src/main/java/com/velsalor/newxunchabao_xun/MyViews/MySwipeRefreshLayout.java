/*
 * SwipeRefreshLayout that stops intercepting a gesture once it turns mostly horizontal, so
 * children that scroll sideways keep receiving it while vertical pulls still reach the refresh
 * handling. The flag is reset on down, up and cancel, so each gesture is judged on its own.
 */
package com.velsalor.newxunchabao_xun.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private float startX;
    private float startY;
    private final int mTouchSlop;
    //是否在左右滑动
    private boolean mIsXMove;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop sets how far the finger must travel before a direction counts.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    //该方法向下传递，直到找到能消耗的子View进行消耗（onTouchEvent）。若最终没找到，执行MySwipeRefreshLayout自己.onTouchEvent。
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //注意该方法是从上往下被调用，一旦该层不拦截则向下传递。因此items的事件也需要通过下面代码lock住
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsXMove = false;
                startX = ev.getX();
                startY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!mIsXMove) {
                    float xDistance = Math.abs(ev.getX() - startX);
                    float yDistance = Math.abs(ev.getY() - startY);
                    // Example with a slop of 16: moving 20 across and 5 down marks a horizontal
                    // drag; 10 across is still undecided, and the parent's own interception logic
                    // runs.
                    if (xDistance > mTouchSlop && xDistance > yDistance) {
                        mIsXMove = true;
                        return false;
                    }
                } else {
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsXMove = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

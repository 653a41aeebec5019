/*
 * FrameLayout whose height is measured under the same spec as its width.
 */
package com.velsalor.newxunchabao_xun.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 始终保持正方形
 */

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        this(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width, both sides resolve to that size and the view is square; the height
        // spec passed in is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

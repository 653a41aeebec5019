/*
 * GridView that reports the full height of all its rows, so inside a scrolling parent it grows
 * instead of scrolling by itself.
 */
package com.velsalor.newxunchabao_xun.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 解决ScrollView和GridView 的兼容问题
 */

public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置不滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's size bits can hold; under
        // AT_MOST, GridView measures every row.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

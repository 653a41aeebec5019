/*
 * ListView that measures to the full height of all its items, for nesting inside a scrolling
 * parent where it should not scroll by itself.
 */
package com.velsalor.newxunchabao_xun.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListview extends ListView {
    public MyListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListview(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置不滚动，按全部内容高度显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes through unchanged; only the height limit is lifted, so every item
        // gets measured.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

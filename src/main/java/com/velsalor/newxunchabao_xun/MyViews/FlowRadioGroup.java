/*
 * RadioGroup that lays children out left to right and wraps to a new row when the next child, with
 * its margins and the horizontal padding, would pass the available width. onMeasure and onLayout
 * apply the same wrap test, against the width spec and against the final width, so the rows
 * measured are the rows placed. Each row is as tall as its tallest child including vertical
 * margins, and rows stack downward from the top padding.
 */
package com.velsalor.newxunchabao_xun.MyViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {
    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowRadioGroup(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //其中EXACTLY，代表着确切的宽度，如200dp
        //AT_MOST，表示着子控件最多能是多大的宽度，如wrap_content。
        //UNSPECIFIED，表示子布局想要多大就多大，不会给它任何限制，多是系统内部使用。
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Children are measured first so that the measured sizes read in the loop are valid.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        int lineWidth = 0;
        int lineHeight = 0;
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childW = child.getMeasuredWidth() + param.leftMargin + param.rightMargin;
            // Example: width 300, padding 10 each side, children 100 wide with margins; the first
            // two fit (120, then 220), the third gives 320, more than 300, so row one closes at
            // width 200 and the third child opens row two.
            if (lineWidth + childW + getPaddingLeft() + getPaddingRight() > widthSpecSize) {
                maxWidth = Math.max(lineWidth, maxWidth);
                lineWidth = childW;
                maxHeight += lineHeight;
                lineHeight = child.getMeasuredHeight() + param.topMargin + param.bottomMargin;
            } else {
                lineWidth += childW;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + param.topMargin + param.bottomMargin);
            }
            // The last row is never closed by a wrap, so its width and height are added here; with
            // no children the loop does nothing and the size is padding alone.
            if (i == childCount - 1) {
                maxHeight += lineHeight;
                maxWidth = Math.max(lineWidth, maxWidth);
            }
        }
        maxWidth = maxWidth + getPaddingLeft() + getPaddingRight();
        maxHeight = maxHeight + getPaddingTop() + getPaddingBottom();
        // An exact spec wins; otherwise the content size is used as it is, without clamping it to
        // an AT_MOST limit.
        int w = widthSpecMode == MeasureSpec.EXACTLY ? widthSpecSize : maxWidth;
        int h = heightSpecMode == MeasureSpec.EXACTLY ? heightSpecSize : maxHeight;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int maxY = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // r - l is the final width, and the test mirrors onMeasure's so rows match; on a wrap,
            // y moves down by the finished row's height.
            if (x + param.leftMargin + child.getMeasuredWidth() + param.rightMargin + getPaddingRight() > r - l) {
                x = getPaddingLeft();
                y += maxY;
                maxY = getChildAt(i).getMeasuredHeight() + param.topMargin + param.bottomMargin;
            } else {
                maxY = Math.max(maxY,
                        child.getMeasuredHeight() + param.topMargin + param.bottomMargin);
            }
            // The child sits inside its margins at its measured size, and x then advances past its
            // right margin.
            int childLeft = x + param.leftMargin;
            int childTop = y + param.topMargin;
            int childRight = childLeft + child.getMeasuredWidth();
            int childButtom = childTop + child.getMeasuredHeight();
            child.layout(childLeft, childTop, childRight, childButtom);
            x += param.leftMargin + child.getMeasuredWidth() + param.rightMargin;
        }
    }

}

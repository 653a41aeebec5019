/*
 * RecyclerView item decoration that gives each item the same spacing on the sides named in a map,
 * and can drop the outer spacing of the first and last item along the list's direction. Only sides
 * whose key is present are set. The direction and item count come from the parent's layout
 * manager.
 */
package com.velsalor.newxunchabao_xun.MyViews;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    public static final String LEFT_SPACE = "left_space";
    public static final String RIGHT_SPACE = "right_space";
    public static final String BOTTOM_SPACE = "bottom_space";
    public static final String TOP_SPACE = "top_space";
    /**
     * The caller's map is held by reference, so later changes to it apply on the next layout pass;
     * its values must be Integer, since they are unboxed into outRect.
     */
    private HashMap<String, Integer> spaceValue;
    private boolean includeEdge;//为true时按spaceValue设置四边间距，否则去掉首尾项的边缘间距

    public SpacesItemDecoration(HashMap spaceValue, boolean includeEdge) {
        super();
        this.spaceValue = spaceValue;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, android.view.View view, RecyclerView parent, RecyclerView.State state) {
        //普通RecyclerView对象的getLayoutManager()返回的是LayoutManager基本类型
        //如果使用的LayoutManager是 LinearLayoutManager/GridLayoutManager 可以通过强制转型来当作LayoutManager基类来提供方向判断等的功能
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // This cast requires the RecyclerView to use LinearLayoutManager or a subclass of it.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        {
            if (spaceValue.get(LEFT_SPACE) != null) {
                outRect.left = spaceValue.get(LEFT_SPACE);
            }
            if (spaceValue.get(RIGHT_SPACE) != null) {
                outRect.right = spaceValue.get(RIGHT_SPACE);
            }
            if (spaceValue.get(BOTTOM_SPACE) != null) {
                outRect.bottom = spaceValue.get(BOTTOM_SPACE);
            }
            if (spaceValue.get(TOP_SPACE) != null) {
                outRect.top = spaceValue.get(TOP_SPACE);
            }
        }
        if (!includeEdge) {
            // Without includeEdge, the outer side of the first and last item is then set to 0.
            // Other sides stay unchanged.
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = 0;
                }
                // Last is decided by comparing the view's adapter position with the layout
                // manager's item count.
                if (parent.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
                    outRect.right = 0;
                }
            }
            // Example, a vertical list of 5 with top and bottom 8: item 0 gets top 0 and bottom 8,
            // item 4 gets top 8 and bottom 0, and a single-item list gets 0 on both.
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = 0;
                }
                if (parent.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
                    outRect.bottom = 0;
                }
            }
        }
    }
}

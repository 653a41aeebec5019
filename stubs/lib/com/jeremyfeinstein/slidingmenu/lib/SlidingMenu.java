// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (library not served here): a menu panel over the activity content, shown and hidden by toggle().
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the activity's content, a dimming layer (black at the fade degree) and the menu panel.
 * A tap on the dimmed content closes the menu. There is no swipe: the app's only touch mode is
 * TOUCHMODE_NONE, so the menu opens by toggle() alone.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;

    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout contentFrame;
    private final View fadeView;
    private final FrameLayout menuFrame;

    public SlidingMenu(Activity activity) {
        super(activity);
        contentFrame = new FrameLayout(activity);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fadeView = new View(activity);
        fadeView.setVisibility(GONE);
        fadeView.setOnClickListener(v -> toggle());
        addView(fadeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuFrame = new FrameLayout(activity);
        menuFrame.setVisibility(GONE);
        menuFrame.setClickable(true);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        setFadeDegree(0.66f);
    }

    public void setMode(int mode) {
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
        menuFrame.setLayoutParams(params);
    }

    /** TOUCHMODE_NONE: no swipe opens the menu, which is all this menu does. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindWidth(int width) {
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.width = width;
        menuFrame.setLayoutParams(params);
    }

    public void setFadeDegree(float degree) {
        fadeView.setBackgroundColor(Color.argb(Math.round(255 * degree), 0, 0, 0));
    }

    /** Moves the activity's content views into this menu and puts it in their place (SLIDING_CONTENT). */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            contentFrame.addView(child);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int res) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(res, menuFrame, true);
    }

    public void toggle() {
        boolean show = menuFrame.getVisibility() != VISIBLE;
        menuFrame.setVisibility(show ? VISIBLE : GONE);
        fadeView.setVisibility(show ? VISIBLE : GONE);
    }
}

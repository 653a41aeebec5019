// Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (library not served here): a menu panel over the activity content, shown and hidden by toggle().
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the activity's content, a dimming layer (black at the fade degree) and the menu panel.
 * A tap on the dimmed content closes the menu; unless the touch mode is TOUCHMODE_NONE, a swipe
 * from the menu's edge of the screen opens it.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_CONTENT = 1;

    private static final int MARGIN_DP = 48;

    private final FrameLayout contentFrame;
    private final View fadeView;
    private final FrameLayout menuFrame;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float downX = -1;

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
        this.mode = mode;
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
        menuFrame.setLayoutParams(params);
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setBehindWidth(int width) {
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.width = width;
        menuFrame.setLayoutParams(params);
    }

    public void setFadeDegree(float degree) {
        fadeView.setBackgroundColor(Color.argb(Math.round(255 * degree), 0, 0, 0));
    }

    /** Moves the activity's content views into this menu and puts it in their place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
        }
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchModeAbove == TOUCHMODE_NONE || menuFrame.getVisibility() == VISIBLE) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
                boolean atEdge = mode == LEFT ? ev.getX() < margin : ev.getX() > getWidth() - margin;
                downX = atEdge ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0) {
                    float dx = mode == LEFT ? ev.getX() - downX : downX - ev.getX();
                    if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        downX = -1;
                        toggle();
                        return true;
                    }
                }
                break;
            default:
                downX = -1;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

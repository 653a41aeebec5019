/*
 * Wraps a view made by a subclass between two hidden text lines and turns vertical drags on it
 * into refresh requests. onInterceptTouchEvent records the down position. It claims the gesture
 * once checkDragStart finds a pull past the touch slop toward an end that the Mode allows and the
 * subclass says is reached. onTouchEvent then sets the header or footer label from the pulled
 * distance, and a release beyond the trigger distance calls startRefresh. The refreshing state
 * lasts until onRefreshComplete; until then touches either pass to the child or are swallowed, as
 * setScrollingWhileRefreshingEnabled says.
 */
package com.velsalor.newxunchabao_xun.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A refreshable view with a pull-down refresh at its start and a pull-up load at its end, as the
 * Mode allows. A text line above (header) or below (footer) the view shows the pull, release and
 * refreshing labels; the listener learns which end was pulled from isHeaderShown().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * DISABLED answers false to both showHeader and showFooter, so checkDragStart can never start
     * a drag in that mode.
     */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The labels shown while pulling, once pulled far enough, and while refreshing.
     */
    public class LoadingLayoutProxy {
        public void setPullLabel(CharSequence label) {
            mPullLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            mReleaseLabel = label;
        }

        /**
         * This is an inner class, so each setter writes the labels of the enclosing view. The
         * refreshing and last-updated labels redraw the visible line at once while a refresh runs.
         */
        public void setRefreshingLabel(CharSequence label) {
            mRefreshingLabel = label;
            if (mRefreshing) {
                showRefreshing();
            }
        }

        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
            if (mRefreshing) {
                showRefreshing();
            }
        }
    }

    /**
     * Values of mDragging: no drag yet, pulling down from the start, or pulling up from the end.
     */
    private static final int NONE = 0;
    private static final int FROM_START = 1;
    private static final int FROM_END = 2;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();
    private final int mTouchSlop;
    /**
     * Pull in pixels past the drag start that turns a pull into a refresh: 60 dp, which is 120 px
     * on a density-2 screen.
     */
    private final int mTriggerDistance;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mScrollingWhileRefreshingEnabled = true;
    private boolean mRefreshing;
    /**
     * Records which end the current or last refresh came from. It is set only in startRefresh and
     * read by loadingView.
     */
    private boolean mHeaderShown;
    private int mDragging = NONE;
    /**
     * Holds the Y of the down event, then the Y where the drag starts, so the pulled distance
     * leaves out the touch slop.
     */
    private float mInitialY;

    private CharSequence mPullLabel = "下拉刷新";
    private CharSequence mReleaseLabel = "释放开始刷新";
    private CharSequence mRefreshingLabel = "正在加载";
    private CharSequence mLastUpdatedLabel;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children stack top to bottom in the order they are added: header, refreshable view,
        // footer.
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * density);

        mHeader = createLoadingView(context, density);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This is called from inside this constructor, so a subclass implementation runs before
        // the subclass's own field initializers and constructor body and must not rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        // A height of 0 with weight 1 gives the refreshable view all the space left by the header
        // and footer, which take room only while visible.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mFooter = createLoadingView(context, density);
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView createLoadingView(Context context, float density) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        int padding = (int) (12 * density);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(GONE);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the view shows its first row from the top, so a pull down means "refresh".
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the view shows its last row to the bottom, so a pull up means "load more".
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * With false, touches are ignored while a refresh runs, so one pull cannot start a second load.
     */
    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
    }

    /**
     * True when the current (or last) refresh came from pulling the start down, false when it came
     * from pulling the end up.
     */
    public final boolean isHeaderShown() {
        return mHeaderShown;
    }

    /**
     * Ending refreshing lets touches start new pulls again. mHeaderShown is kept, so isHeaderShown
     * still reports the end of the refresh that just finished.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private TextView loadingView() {
        return mHeaderShown ? mHeader : mFooter;
    }

    private void showRefreshing() {
        TextView view = loadingView();
        // A non-empty last-updated label goes on a second line below the refreshing label.
        if (TextUtils.isEmpty(mLastUpdatedLabel)) {
            view.setText(mRefreshingLabel);
        } else {
            view.setText(mRefreshingLabel + "\n" + mLastUpdatedLabel);
        }
        view.setVisibility(VISIBLE);
    }

    /**
     * Starts a drag when the finger moved past the touch slop towards an end that may be pulled.
     */
    private void checkDragStart(float y) {
        // A positive dy means the finger moved down. With a 16 px slop, a down at y 100 and a move
        // to 120 give dy 20, which is over 16, so a pull from the start begins if the mode and the
        // view allow it, and mInitialY becomes 120.
        float dy = y - mInitialY;
        if (dy > mTouchSlop && mMode.showHeader() && isReadyForPullStart()) {
            mDragging = FROM_START;
            mInitialY = y;
        } else if (-dy > mTouchSlop && mMode.showFooter() && isReadyForPullEnd()) {
            mDragging = FROM_END;
            mInitialY = y;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, returning true takes the gesture from the child so that onTouchEvent
        // swallows it. Returning false leaves the child free to scroll. No drag is tracked either
        // way.
        if (mRefreshing) {
            return !mScrollingWhileRefreshingEnabled;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is not taken, so the child still sees the start of every gesture.
                // This sets mInitialY for when onTouchEvent later receives only the moves.
                mInitialY = ev.getY();
                mDragging = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == NONE) {
                    checkDragStart(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = NONE;
                break;
        }
        // Once a drag starts, returning true sends this event and later ones to onTouchEvent, and
        // the child gets a cancel.
        return mDragging != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return !mScrollingWhileRefreshingEnabled;
        }
        if (mMode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragging = NONE;
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == NONE) {
                    // The check runs again here because a gesture that began where no child took
                    // the down never comes through interception.
                    checkDragStart(ev.getY());
                }
                if (mDragging != NONE) {
                    TextView view = mDragging == FROM_START ? mHeader : mFooter;
                    // With a 120 px trigger, a pull of 130 px shows the release label and 100 px
                    // shows the pull label. Moving back below the trigger switches the label back.
                    view.setText(pulledDistance(ev.getY()) >= mTriggerDistance ? mReleaseLabel : mPullLabel);
                    view.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release short of the trigger, or a gesture that never became a drag, only
                // hides the lines.
                if (mDragging != NONE && pulledDistance(ev.getY()) >= mTriggerDistance) {
                    startRefresh(mDragging == FROM_START);
                } else {
                    mHeader.setVisibility(GONE);
                    mFooter.setVisibility(GONE);
                }
                mDragging = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mHeader.setVisibility(GONE);
                mFooter.setVisibility(GONE);
                mDragging = NONE;
                return true;
        }
        return false;
    }

    private float pulledDistance(float y) {
        // Distance moved away from the pulled end since the drag started. It is negative once the
        // finger goes back past the start point.
        return mDragging == FROM_START ? y - mInitialY : mInitialY - y;
    }

    private void startRefresh(boolean fromStart) {
        // mRefreshing is set first, so touches during and after the listener call take the
        // refreshing path until onRefreshComplete.
        mRefreshing = true;
        // This must be set before showRefreshing, which picks the header or the footer from it.
        mHeaderShown = fromStart;
        (fromStart ? mFooter : mHeader).setVisibility(GONE);
        showRefreshing();
        // Without a listener, the refreshing line stays until onRefreshComplete is called.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }
}

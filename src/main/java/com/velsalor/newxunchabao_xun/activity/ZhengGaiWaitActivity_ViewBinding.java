/*
 * Binds the views of ZhengGaiWaitActivity's layout to its fields and click handler, following
 * ButterKnife's Unbinder contract. The constructor looks up each required view by id under the
 * source view (by default the window's decor view), casts it, and stores it on the target. It also
 * connects back and layout_back to target.onClick through debouncing listeners. unbind clears the
 * fields and listeners and may be called only once.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.library.PullToRefreshListView;

public class ZhengGaiWaitActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private ZhengGaiWaitActivity target;

  /**
   * The clickable views are kept so that unbind can remove their listeners.
   */
  private View backView;
  private View layoutBackView;

  public ZhengGaiWaitActivity_ViewBinding(ZhengGaiWaitActivity target) {
    // Without an explicit source, views are searched from the window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public ZhengGaiWaitActivity_ViewBinding(final ZhengGaiWaitActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the description string names the field and
    // method in the error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // The debouncing listener drops a click that arrives while an earlier click is still being
    // handled, so a double tap calls finish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.pullToRefreshListview = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh_listview, "field 'pullToRefreshListview'", PullToRefreshListView.class);
    target.textTip = Utils.findRequiredViewAsType(source, R.id.text_tip, "field 'textTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layoutBack' and method 'onClick'");
    target.layoutBack = Utils.castView(view, R.id.layout_back, "field 'layoutBack'", LinearLayout.class);
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ZhengGaiWaitActivity target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.pullToRefreshListview = null;
    target.textTip = null;
    target.layoutBack = null;

    // Removing the listeners stops the views from calling into the activity once the bindings are
    // cleared.
    backView.setOnClickListener(null);
    backView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}

/*
 * Looks up the views of a RejectedCaseActivity_HC layout, stores them in the activity's fields,
 * and sends taps on the back icon and the back row to its onClick(View). Each clickable view is
 * also kept here so that unbind() can later remove its listener. unbind() clears the activity
 * fields and the listeners, and it may run only once.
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

public class RejectedCaseActivity_HC_ViewBinding implements Unbinder {
  private RejectedCaseActivity_HC target;

  /**
   * Kept apart from target.back because unbind nulls the activity field before it detaches this
   * listener.
   */
  private View backView;
  private View layoutBackView;

  public RejectedCaseActivity_HC_ViewBinding(RejectedCaseActivity_HC target) {
    // The root is the window's decor view, so this must run after the content view is set, or
    // every required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public RejectedCaseActivity_HC_ViewBinding(final RejectedCaseActivity_HC target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // The listener holds target, so the activity stays reachable from this view until unbind
    // clears it. Passing v lets onClick tell back from layoutBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layoutBack' and method 'onClick'");
    target.layoutBack = Utils.castView(view, R.id.layout_back, "field 'layoutBack'", LinearLayout.class);
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.pullToRefreshListview = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh_listview, "field 'pullToRefreshListview'", PullToRefreshListView.class);
    target.textTip = Utils.findRequiredViewAsType(source, R.id.text_tip, "field 'textTip'", TextView.class);
  }

  @Override
  public void unbind() {
    RejectedCaseActivity_HC target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.layoutBack = null;
    target.title = null;
    target.pullToRefreshListview = null;
    target.textTip = null;

    backView.setOnClickListener(null);
    backView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}

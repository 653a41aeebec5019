/*
 * Looks up the views of a RejectedCaseActivity layout, stores them in the activity's fields, and
 * wires the back row and back icon to its no-argument onClick(). unbind() clears the fields and
 * removes the two listeners, and it fails if called twice.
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

public class RejectedCaseActivity_ViewBinding implements Unbinder {
  private RejectedCaseActivity target;

  /**
   * Kept so unbind can remove the listener after target.layoutBack has been nulled.
   */
  private View layoutBackView;
  private View backView;

  public RejectedCaseActivity_ViewBinding(RejectedCaseActivity target) {
    // Lookups start at the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public RejectedCaseActivity_ViewBinding(final RejectedCaseActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException naming the field when the id is absent or
    // the view has the wrong type, so a layout change fails here at bind time.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layoutBack' and method 'onClick'");
    target.layoutBack = Utils.castView(view, R.id.layout_back, "field 'layoutBack'", LinearLayout.class);
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onClick takes no argument, so taps on layoutBack and on back run the same action and
        // cannot be told apart.
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.pullToRefreshListview = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh_listview, "field 'pullToRefreshListview'", PullToRefreshListView.class);
    target.textTip = Utils.findRequiredViewAsType(source, R.id.text_tip, "field 'textTip'", TextView.class);
  }

  @Override
  public void unbind() {
    RejectedCaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail at the check above.
    this.target = null;

    target.layoutBack = null;
    target.back = null;
    target.title = null;
    target.pullToRefreshListview = null;
    target.textTip = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

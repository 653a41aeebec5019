/*
 * Looks up the views of a ReportedRecordActivity layout, stores them in the activity's fields, and
 * sends taps on the back icon and the back row to its no-argument onClick(). The two clickable
 * views are also kept here so that unbind() can remove their listeners after the activity fields
 * are cleared. unbind() can run once.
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

public class ReportedRecordActivity_ViewBinding implements Unbinder {
  private ReportedRecordActivity target;

  /**
   * Separate copies of the clickable views, needed by unbind once the activity's fields are null.
   */
  private View backView;
  private View layoutBackView;

  public ReportedRecordActivity_ViewBinding(ReportedRecordActivity target) {
    // Lookups start at the decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ReportedRecordActivity_ViewBinding(final ReportedRecordActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws IllegalStateException naming the field, so
    // the layout must keep every id bound here.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // No view is passed, so back and layoutBack cannot be told apart and both run the same
        // handler.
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
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ReportedRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw at the check above.
    this.target = null;

    target.back = null;
    target.title = null;
    target.pullToRefreshListview = null;
    target.textTip = null;
    target.layoutBack = null;

    // Removing the listeners drops the views' hold on the activity through the captured target.
    backView.setOnClickListener(null);
    backView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}

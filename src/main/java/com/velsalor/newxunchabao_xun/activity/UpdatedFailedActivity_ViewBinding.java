/*
 * Connects UpdatedFailedActivity's annotated fields and its click handler to the views of its
 * layout. The constructor looks up each required id under a root view, casts the view and assigns
 * the field, and routes clicks on back and upload to the activity's onClick. unbind clears all of
 * this and may run only once.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsalor.newxunchabao_xun.R;

public class UpdatedFailedActivity_ViewBinding implements Unbinder {
  private UpdatedFailedActivity target;

  private View backView;
  private View uploadView;

  /**
   * Uses the window's decor view as the root, so the activity's layout must already be set;
   * otherwise the required lookups throw.
   */
  public UpdatedFailedActivity_ViewBinding(UpdatedFailedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpdatedFailedActivity_ViewBinding(final UpdatedFailedActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // The debouncing listener drops taps that arrive before the previous tap has been reset, so a
    // fast double tap on back or upload reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.upload, "field 'upload' and method 'onClick'");
    target.upload = Utils.castView(view, R.id.upload, "field 'upload'", Button.class);
    // The clickable views are kept in their own fields so unbind can remove their listeners.
    uploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.jindu = Utils.findRequiredViewAsType(source, R.id.jindu, "field 'jindu'", TextView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.jinduLayout = Utils.findRequiredViewAsType(source, R.id.jindu_layout, "field 'jinduLayout'", RelativeLayout.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.textTip = Utils.findRequiredViewAsType(source, R.id.text_tip, "field 'textTip'", TextView.class);
  }

  @Override
  public void unbind() {
    UpdatedFailedActivity target = this.target;
    // Because target is set to null on the first call, a second unbind throws instead of touching
    // the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.upload = null;
    target.jindu = null;
    target.progressbar = null;
    target.jinduLayout = null;
    target.listview = null;
    target.textTip = null;

    backView.setOnClickListener(null);
    backView = null;
    uploadView.setOnClickListener(null);
    uploadView = null;
  }
}

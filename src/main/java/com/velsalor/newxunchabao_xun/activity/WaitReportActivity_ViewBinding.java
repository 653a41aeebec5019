/*
 * Connects WaitReportActivity's view fields to the views of its layout and routes clicks on its
 * back icon and its upload text to the activity's onClick. Each lookup requires the id to exist
 * under the root view. unbind nulls every field, detaches both listeners and throws if it is run
 * twice.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsalor.newxunchabao_xun.R;

public class WaitReportActivity_ViewBinding implements Unbinder {
  private WaitReportActivity target;

  private View backView;
  private View tvUploadView;

  public WaitReportActivity_ViewBinding(WaitReportActivity target) {
    // The decor view is the root, so this constructor only works after the activity's content view
    // is set.
    this(target, target.getWindow().getDecorView());
  }

  public WaitReportActivity_ViewBinding(final WaitReportActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views need only a field and no listener, so one call finds and casts each of them.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.textTip = Utils.findRequiredViewAsType(source, R.id.text_tip, "field 'textTip'", TextView.class);
    target.radiogroup = Utils.findRequiredViewAsType(source, R.id.radiogroup, "field 'radiogroup'", RadioGroup.class);
    // tvUpload is bound as a TextView but serves as a click target, sharing onClick with back.
    view = Utils.findRequiredView(source, R.id.tv_upload, "field 'tvUpload' and method 'onClick'");
    target.tvUpload = Utils.castView(view, R.id.tv_upload, "field 'tvUpload'", TextView.class);
    tvUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WaitReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.title = null;
    target.listview = null;
    target.textTip = null;
    target.radiogroup = null;
    target.tvUpload = null;

    // Listeners are removed through the kept view references, because the activity's fields were
    // already nulled above.
    backView.setOnClickListener(null);
    backView = null;
    tvUploadView.setOnClickListener(null);
    tvUploadView = null;
  }
}

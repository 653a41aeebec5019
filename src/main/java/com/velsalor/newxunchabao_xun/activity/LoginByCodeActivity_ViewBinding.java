/*
 * Connects LoginByCodeActivity's annotated fields and its onViewClicked handler to the views found
 * by id, and undoes this in unbind. The constructor looks up each id under the source view and
 * assigns the matching field. For the five clickable views (back, get_code, ss, next, yinsixieyi)
 * it also sets a DebouncingOnClickListener that forwards to onViewClicked. Those five views are
 * also kept in fields, so unbind can remove their listeners after it clears the activity's fields.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsalor.newxunchabao_xun.R;

public class LoginByCodeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private LoginByCodeActivity target;

  private View backView;

  private View getCodeView;

  private View nextView;

  private View ssView;

  private View yinsixieyiView;

  /**
   * Uses the window's decor view as the root, so every bound id must exist in the activity's view
   * tree.
   */
  public LoginByCodeActivity_ViewBinding(LoginByCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginByCodeActivity_ViewBinding(final LoginByCodeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing. The description string names the field and
    // method in that error message.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    // castView checks that the found view is an ImageView before assigning it.
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // Each click on back reaches onViewClicked through ButterKnife's debouncing wrapper, with the
    // clicked view passed along so the switch can match its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are found and cast in a single call and are not kept in a
    // field here.
    target.layoutTop = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'layoutTop'", RelativeLayout.class);
    target.tipPhone = Utils.findRequiredViewAsType(source, R.id.tip_phone, "field 'tipPhone'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.ssss = Utils.findRequiredViewAsType(source, R.id.ssss, "field 'ssss'", LinearLayout.class);
    target.tipCode = Utils.findRequiredViewAsType(source, R.id.tip_code, "field 'tipCode'", TextView.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.get_code, "field 'getCode' and method 'onViewClicked'");
    target.getCode = Utils.castView(view, R.id.get_code, "field 'getCode'", TextView.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ssss1 = Utils.findRequiredViewAsType(source, R.id.ssss1, "field 'ssss1'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ss, "field 'ss' and method 'onViewClicked'");
    target.ss = Utils.castView(view, R.id.ss, "field 'ss'", TextView.class);
    ssView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.sss = Utils.findRequiredViewAsType(source, R.id.sss, "field 'sss'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onViewClicked'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.cbYinsixieyi = Utils.findRequiredViewAsType(source, R.id.cb_yinsixieyi, "field 'cbYinsixieyi'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.yinsixieyi, "field 'yinsixieyi' and method 'onViewClicked'");
    target.yinsixieyi = Utils.castView(view, R.id.yinsixieyi, "field 'yinsixieyi'", TextView.class);
    yinsixieyiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginByCodeActivity target = this.target;
    // A second call to unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields lets their views be released while the activity object is
    // still alive.
    target.back = null;
    target.layoutTop = null;
    target.tipPhone = null;
    target.etPhone = null;
    target.ssss = null;
    target.tipCode = null;
    target.etCode = null;
    target.getCode = null;
    target.ssss1 = null;
    target.ss = null;
    target.sss = null;
    target.next = null;
    target.cbYinsixieyi = null;
    target.yinsixieyi = null;

    // Removing each listener stops the view from holding the activity through the anonymous
    // listener classes.
    backView.setOnClickListener(null);
    backView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    ssView.setOnClickListener(null);
    ssView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    yinsixieyiView.setOnClickListener(null);
    yinsixieyiView = null;
  }
}

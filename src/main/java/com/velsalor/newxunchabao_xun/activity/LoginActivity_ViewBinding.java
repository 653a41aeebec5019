/*
 * Connects LoginActivity's views to its fields and click handler. The constructor looks up each id
 * in the source view and casts it into the matching field. It also gives five clickable views a
 * DebouncingOnClickListener that forwards to target.onClick. The View references kept here exist
 * so unbind can detach those listeners. unbind nulls the target's fields and the listeners, and a
 * second call throws IllegalStateException.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsalor.newxunchabao_xun.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View loginView;

  private View yinsixieyiView;

  private View forgetPswView;

  private View registerView;

  private View ssView;

  /**
   * Uses the window's decor view as the search root, so the activity's layout must already be in
   * place when this runs.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has another type, naming the
    // field in its message.
    target.tipPhone = Utils.findRequiredViewAsType(source, R.id.tip_phone, "field 'tipPhone'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.tipPsw = Utils.findRequiredViewAsType(source, R.id.tip_psw, "field 'tipPsw'", TextView.class);
    target.etPayPwd = Utils.findRequiredViewAsType(source, R.id.etPayPwd, "field 'etPayPwd'", EditText.class);
    target.errorMessage = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMessage'", TextView.class);
    // login is both a field and a click target, so the view is found once, then cast into the
    // field and wired to onClick.
    view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'onClick'");
    target.login = Utils.castView(view, R.id.login, "field 'login'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The checkbox gets no click listener here; its check handling is set in
    // LoginActivity.initView.
    target.cbYinsixieyi = Utils.findRequiredViewAsType(source, R.id.cb_yinsixieyi, "field 'cbYinsixieyi'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.yinsixieyi, "field 'yinsixieyi' and method 'onClick'");
    target.yinsixieyi = Utils.castView(view, R.id.yinsixieyi, "field 'yinsixieyi'", TextView.class);
    yinsixieyiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // forgetPsw, register and ss are only click targets, with no matching field on LoginActivity.
    view = Utils.findRequiredView(source, R.id.forgetPsw, "method 'onClick'");
    forgetPswView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "method 'onClick'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ss, "method 'onClick'");
    ssView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // The target reference is cleared first, so a repeated unbind fails fast instead of touching
    // views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tipPhone = null;
    target.etPhone = null;
    target.tipPsw = null;
    target.etPayPwd = null;
    target.errorMessage = null;
    target.login = null;
    target.cbYinsixieyi = null;
    target.yinsixieyi = null;

    // Removing each listener releases the anonymous class that holds the target activity.
    loginView.setOnClickListener(null);
    loginView = null;
    yinsixieyiView.setOnClickListener(null);
    yinsixieyiView = null;
    forgetPswView.setOnClickListener(null);
    forgetPswView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    ssView.setOnClickListener(null);
    ssView = null;
  }
}

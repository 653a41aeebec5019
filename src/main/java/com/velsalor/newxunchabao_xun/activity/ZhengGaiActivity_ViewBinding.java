/*
 * Looks up each of ZhengGaiActivity's views by id, stores them in its fields, and sends clicks on
 * back and button to its onClick. The constructor must run after the layout is set, because every
 * lookup is required and throws when an id is missing. unbind clears the fields and the listeners,
 * and a second call throws.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;

public class ZhengGaiActivity_ViewBinding implements Unbinder {
  private ZhengGaiActivity target;

  /**
   * Kept only so that unbind can detach the click listener from the back view.
   */
  private View view7f080079;

  /**
   * Kept only so that unbind can detach the click listener from the submit button.
   */
  private View view7f080090;

  public ZhengGaiActivity_ViewBinding(ZhengGaiActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  public ZhengGaiActivity_ViewBinding(final ZhengGaiActivity target, View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the click listener for back.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    view7f080079 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not run onClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.radiobutton1 = Utils.findRequiredViewAsType(source, R.id.radiobutton1, "field 'radiobutton1'", RadioButton.class);
    target.radiobutton2 = Utils.findRequiredViewAsType(source, R.id.radiobutton2, "field 'radiobutton2'", RadioButton.class);
    target.radiobutton3 = Utils.findRequiredViewAsType(source, R.id.radiobutton3, "field 'radiobutton3'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", MyGridView.class);
    target.layoutZhaopian = Utils.findRequiredViewAsType(source, R.id.layout_zhaopian, "field 'layoutZhaopian'", LinearLayout.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onClick'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view7f080090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.edittext = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'edittext'", EditText.class);
  }

  @Override
  public void unbind() {
    ZhengGaiActivity target = this.target;
    // target is cleared on the first call, so calling unbind again fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields is what makes the activity's null checks, such as the one on gridView,
    // treat the views as gone.
    target.back = null;
    target.title = null;
    target.radiobutton1 = null;
    target.radiobutton2 = null;
    target.radiobutton3 = null;
    target.radioGroup = null;
    target.gridView = null;
    target.layoutZhaopian = null;
    target.webview = null;
    target.button = null;
    target.edittext = null;

    view7f080079.setOnClickListener(null);
    view7f080079 = null;
    view7f080090.setOnClickListener(null);
    view7f080090 = null;
  }
}

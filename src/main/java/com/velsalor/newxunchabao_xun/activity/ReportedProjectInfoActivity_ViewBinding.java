/*
 * Wires a ReportedProjectInfoActivity screen to its layout by assigning twenty-seven view fields
 * and attaching click handling to ten of them. Every click listener calls the same onClick(View),
 * so the activity has to tell the sources apart by the view it receives. Each clickable view is
 * stored twice: once in the activity and once here, because unbind() nulls the activity fields
 * before it detaches the listeners. Lookups run in a fixed order and fail at the first id that is
 * missing or has the wrong type. unbind() reverses everything and throws if it is run a second
 * time.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.velsalor.newxunchabao_xun.MyViews.AppRadioButton;
import com.velsalor.newxunchabao_xun.R;

public class ReportedProjectInfoActivity_ViewBinding implements Unbinder {
  private ReportedProjectInfoActivity target;

  /**
   * One entry for each view that has a click listener, so unbind can reach each one even after the
   * activity's fields are gone.
   */
  private View backView;
  private View layoutShibaiView;
  private View layoutQueshiView;
  private View layoutCaogaoView;
  private View layoutBeibohuiView;
  private View layoutPassView;
  private View downloadView;
  private View layoutBackView;
  private View ivToTopView;
  private View receiveTaskView;

  public ReportedProjectInfoActivity_ViewBinding(ReportedProjectInfoActivity target) {
    // Lookups use the window's decor view as the root, so the activity must already have set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  public ReportedProjectInfoActivity_ViewBinding(final ReportedProjectInfoActivity target,
      View source) {
    // Set before any lookup, so a failed lookup still leaves target assigned while the later
    // fields stay unset.
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    backView = view;
    // The library's debouncing listener ignores further clicks on any debounced view until the
    // main thread runs its posted re-enable, so quick double taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Plain lookup with no listener. Only the enclosing layoutShibai row below responds to taps.
    target.tvShibai = Utils.findRequiredViewAsType(source, R.id.tv_shibai, "field 'tvShibai'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_shibai, "field 'layoutShibai' and method 'onClick'");
    target.layoutShibai = Utils.castView(view, R.id.layout_shibai, "field 'layoutShibai'", RelativeLayout.class);
    layoutShibaiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvQueshi = Utils.findRequiredViewAsType(source, R.id.tv_queshi, "field 'tvQueshi'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_queshi, "field 'layoutQueshi' and method 'onClick'");
    target.layoutQueshi = Utils.castView(view, R.id.layout_queshi, "field 'layoutQueshi'", RelativeLayout.class);
    layoutQueshiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvCaogao = Utils.findRequiredViewAsType(source, R.id.tv_caogao, "field 'tvCaogao'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_caogao, "field 'layoutCaogao' and method 'onClick'");
    target.layoutCaogao = Utils.castView(view, R.id.layout_caogao, "field 'layoutCaogao'", RelativeLayout.class);
    layoutCaogaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvBeibohui = Utils.findRequiredViewAsType(source, R.id.tv_beibohui, "field 'tvBeibohui'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_beibohui, "field 'layoutBeibohui' and method 'onClick'");
    target.layoutBeibohui = Utils.castView(view, R.id.layout_beibohui, "field 'layoutBeibohui'", RelativeLayout.class);
    layoutBeibohuiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The next five fields, including the three radio buttons and their group, are only found and
    // stored. Any selection handling is left to the activity.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.radiobutton1 = Utils.findRequiredViewAsType(source, R.id.radiobutton1, "field 'radiobutton1'", AppRadioButton.class);
    target.radiobutton2 = Utils.findRequiredViewAsType(source, R.id.radiobutton2, "field 'radiobutton2'", AppRadioButton.class);
    target.radiobutton3 = Utils.findRequiredViewAsType(source, R.id.radiobutton3, "field 'radiobutton3'", AppRadioButton.class);
    target.radiogroup = Utils.findRequiredViewAsType(source, R.id.radiogroup, "field 'radiogroup'", RadioGroup.class);
    target.textTip = Utils.findRequiredViewAsType(source, R.id.text_tip, "field 'textTip'", TextView.class);
    // The pass row has a listener, like the failure, missing, draft and rejected rows above, while
    // its neighbours projectName, queshi, caogao and beibohui are display-only text.
    view = Utils.findRequiredView(source, R.id.layout_pass, "field 'layoutPass' and method 'onClick'");
    target.layoutPass = Utils.castView(view, R.id.layout_pass, "field 'layoutPass'", RelativeLayout.class);
    layoutPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.projectName = Utils.findRequiredViewAsType(source, R.id.projectName, "field 'projectName'", TextView.class);
    target.queshi = Utils.findRequiredViewAsType(source, R.id.queshi, "field 'queshi'", TextView.class);
    target.caogao = Utils.findRequiredViewAsType(source, R.id.caogao, "field 'caogao'", TextView.class);
    target.beibohui = Utils.findRequiredViewAsType(source, R.id.beibohui, "field 'beibohui'", TextView.class);
    // download is typed as TextView yet is clickable. It shares the same onClick(View) entry point
    // as every other listener here.
    view = Utils.findRequiredView(source, R.id.download, "field 'download' and method 'onClick'");
    target.download = Utils.castView(view, R.id.download, "field 'download'", TextView.class);
    downloadView = view;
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
    // The field is filled from the pull_to_refresh_listview id but cast to XRecyclerView, so that
    // layout entry must hold an XRecyclerView or the cast throws.
    target.mXRecyclerView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh_listview, "field 'mXRecyclerView'", XRecyclerView.class);
    // A second list is bound from listview_lixian as a plain RecyclerView, so the activity holds
    // two lists at once.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.listview_lixian, "field 'mRecyclerView'", RecyclerView.class);
    target.appbarLayout = Utils.findRequiredViewAsType(source, R.id.appbarLayout, "field 'appbarLayout'", AppBarLayout.class);
    // The scroll-to-top icon goes through the same onClick(View), so the activity must handle its
    // id alongside the row ids.
    view = Utils.findRequiredView(source, R.id.iv_toTop, "field 'ivToTop' and method 'onClick'");
    target.ivToTop = Utils.castView(view, R.id.iv_toTop, "field 'ivToTop'", ImageView.class);
    ivToTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.receiveTask, "field 'receiveTask' and method 'onClick'");
    // The last clickable view. If any earlier lookup threw, none of these later listeners exist.
    target.receiveTask = Utils.castView(view, R.id.receiveTask, "field 'receiveTask'", TextView.class);
    receiveTaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ReportedProjectInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means a repeated unbind call throws at the check above instead of
    // touching already cleared views.
    this.target = null;

    // Releases the activity's references to all twenty-seven bound views.
    target.back = null;
    target.tvShibai = null;
    target.layoutShibai = null;
    target.tvQueshi = null;
    target.layoutQueshi = null;
    target.tvCaogao = null;
    target.layoutCaogao = null;
    target.tvBeibohui = null;
    target.layoutBeibohui = null;
    target.layout = null;
    target.radiobutton1 = null;
    target.radiobutton2 = null;
    target.radiobutton3 = null;
    target.radiogroup = null;
    target.textTip = null;
    target.layoutPass = null;
    target.projectName = null;
    target.queshi = null;
    target.caogao = null;
    target.beibohui = null;
    target.download = null;
    target.layoutBack = null;
    target.mXRecyclerView = null;
    target.mRecyclerView = null;
    target.appbarLayout = null;
    target.ivToTop = null;
    target.receiveTask = null;

    // Removing each listener breaks the view-to-activity link that the anonymous listeners hold
    // through target.
    backView.setOnClickListener(null);
    backView = null;
    layoutShibaiView.setOnClickListener(null);
    layoutShibaiView = null;
    layoutQueshiView.setOnClickListener(null);
    layoutQueshiView = null;
    layoutCaogaoView.setOnClickListener(null);
    layoutCaogaoView = null;
    layoutBeibohuiView.setOnClickListener(null);
    layoutBeibohuiView = null;
    layoutPassView.setOnClickListener(null);
    layoutPassView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    ivToTopView.setOnClickListener(null);
    ivToTopView = null;
    receiveTaskView.setOnClickListener(null);
    receiveTaskView = null;
  }
}

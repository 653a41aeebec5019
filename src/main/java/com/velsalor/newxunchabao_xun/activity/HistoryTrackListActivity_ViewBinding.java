/*
 * Wires a history-track list activity to its layout views. The constructor looks up each required
 * view by id under a root view and assigns it to the activity's fields, and it forwards clicks on
 * the back view to the activity's onViewClicked. unbind later clears those fields and detaches the
 * listener, and it can run only once per binding.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.library.PullToRefreshListView;

public class HistoryTrackListActivity_ViewBinding implements Unbinder {
    private HistoryTrackListActivity target;

    private View backView;

    /**
     * Binds against the window's decor view, so every id is searched across the whole activity
     * layout.
     */
    public HistoryTrackListActivity_ViewBinding(HistoryTrackListActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public HistoryTrackListActivity_ViewBinding(HistoryTrackListActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails at bind time if the id is absent, and the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
        // Kept so unbind can remove the listener after the activity's field has been cleared.
        backView = view;
        // The debouncing listener drops clicks that follow too closely, so rapid taps on back
        // reach onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.radiobutton1 = Utils.findRequiredViewAsType(source, R.id.radiobutton1, "field 'radiobutton1'", RadioButton.class);
        target.radiobutton2 = Utils.findRequiredViewAsType(source, R.id.radiobutton2, "field 'radiobutton2'", RadioButton.class);
        target.radiogroup = Utils.findRequiredViewAsType(source, R.id.radiogroup, "field 'radiogroup'", RadioGroup.class);
        target.pullToRefreshListview = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh_listview, "field 'pullToRefreshListview'", PullToRefreshListView.class);
        target.textTip = Utils.findRequiredViewAsType(source, R.id.text_tip, "field 'textTip'", TextView.class);
    }

    @Override
    public void unbind() {
        HistoryTrackListActivity target = this.target;
        // A second unbind call finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back = null;
        target.title = null;
        target.radiobutton1 = null;
        target.radiobutton2 = null;
        target.radiogroup = null;
        target.pullToRefreshListview = null;
        target.textTip = null;

        // Detaching the listener drops its reference to the activity along with the view fields
        // above.
        backView.setOnClickListener(null);
        backView = null;
    }
}

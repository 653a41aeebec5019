/*
 * Wires the track map activity to its layout views. The constructor looks up each required view by
 * id, assigns it to the activity's fields, and sends clicks on both the back and play views to the
 * activity's single onClick, which tells them apart by view id. unbind clears those fields and
 * both listeners, and it can run only once per binding.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.velsalor.newxunchabao_xun.R;

public class HistoryTrackMapActivity_ViewBinding implements Unbinder {
    private HistoryTrackMapActivity target;

    private View backView;
    private View ivBofangView;

    /**
     * Uses the window's decor view as the root, so ids are found anywhere in the activity layout.
     */
    public HistoryTrackMapActivity_ViewBinding(HistoryTrackMapActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public HistoryTrackMapActivity_ViewBinding(HistoryTrackMapActivity target, View source) {
        this.target = target;

        View view;
        // Missing required views fail here at bind time, with the description string naming the
        // field and method.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Both clickable views share one handler, so onClick must switch on the clicked view's id.
        view = Utils.findRequiredView(source, R.id.iv_bofang, "field 'ivBofang' and method 'onClick'");
        target.ivBofang = Utils.castView(view, R.id.iv_bofang, "field 'ivBofang'", ImageView.class);
        ivBofangView = view;
        // Debouncing drops rapid repeat taps, so a quick double tap on play does not start and
        // pause at once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.time1 = Utils.findRequiredViewAsType(source, R.id.time1, "field 'time1'", TextView.class);
        target.qidian = Utils.findRequiredViewAsType(source, R.id.qidian, "field 'qidian'", TextView.class);
        target.zhongdian = Utils.findRequiredViewAsType(source, R.id.zhongdian, "field 'zhongdian'", TextView.class);
        target.time2 = Utils.findRequiredViewAsType(source, R.id.time2, "field 'time2'", TextView.class);
        target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
        target.mapview = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mapview'", MapView.class);
    }

    @Override
    public void unbind() {
        HistoryTrackMapActivity target = this.target;
        // Calling unbind a second time throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.back = null;
        target.ivBofang = null;
        target.time1 = null;
        target.qidian = null;
        target.zhongdian = null;
        target.time2 = null;
        target.distance = null;
        target.mapview = null;

        // Clearing both listeners releases their references to the activity after the fields are
        // nulled.
        backView.setOnClickListener(null);
        backView = null;
        ivBofangView.setOnClickListener(null);
        ivBofangView = null;
    }
}

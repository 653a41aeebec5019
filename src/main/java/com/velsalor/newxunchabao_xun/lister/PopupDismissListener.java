package com.velsalor.newxunchabao_xun.lister;

import android.app.Activity;
import android.widget.PopupWindow;

import com.velsalor.newxunchabao_xun.utils.PWUtils;

/**
 * Callers dim the window with PWUtils.backgroundAlpha(0.5f, activity) before showing the popup;
 * closing the popup brings the window back to full brightness.
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    private final Activity activity;

    public PopupDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        PWUtils.backgroundAlpha(1f, activity);
    }
}

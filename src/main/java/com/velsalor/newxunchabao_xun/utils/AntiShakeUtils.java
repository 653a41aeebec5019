/*
 * Tracks, for each view, the time of its last accepted click; weak keys let views that are gone
 * drop out of the map.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drops repeated clicks on the same view.
 */
public class AntiShakeUtils {
    private static final Map<View, Long> lastClickTimes = new WeakHashMap<>();

    //距上次点击不足 interval 毫秒时返回 true，本次点击应忽略
    public static boolean isInvalidClick(View target, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimes.get(target);
        // A rejected click does not update the stored time, so with interval 500, clicks at 0, 300
        // and 600 ms pass, fail and pass.
        if (last != null && now - last < interval) {
            return true;
        }
        lastClickTimes.put(target, now);
        return false;
    }
}

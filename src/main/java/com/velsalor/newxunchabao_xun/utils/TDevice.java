/*
 * Static conversions from sp and dp to pixels, and from pixels back to dp, using the given
 * Resources' display metrics.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.content.res.Resources;
import android.util.TypedValue;

//单位转换
public class TDevice {

    public static float spToPx(final Resources res, final float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }

    public static float dipToPx(final Resources res, final float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
    }

    /**
     * This divides by density alone, so 300 px at density 2.0 gives 150 dp.
     */
    public static float pxTodip(final Resources res, final float px) {
        return px / res.getDisplayMetrics().density;
    }
}

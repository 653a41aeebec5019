// Stand-in for Android-PickerView's TimePickerView (library not served here): a dialog with year and month wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Inflates the given layout into a dialog. The layout holds two android.widget.NumberPicker views
 * with the ids "year" and "month"; they start at the current month. Only the year and month
 * wheels exist here: the selected date is the first day of the chosen month at 00:00:00.
 */
public class TimePickerView {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final Dialog dialog;
    private final View contentView;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, int layoutRes, CustomListener customListener,
                          OnTimeSelectListener timeSelectListener,
                          OnTimeSelectChangeListener timeSelectChangeListener, boolean[] type,
                          int itemVisibleCount, float lineSpacingMultiplier, int contentTextSize,
                          int textColorCenter) {
        this.timeSelectListener = timeSelectListener;
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        yearPicker = contentView.findViewById(idOf(context, "year"));
        monthPicker = contentView.findViewById(idOf(context, "month"));

        Calendar now = Calendar.getInstance();
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentTextSize,
                context.getResources().getDisplayMetrics());
        int wheelHeight = Math.round(textSizePx * lineSpacingMultiplier * itemVisibleCount);
        setUpWheel(yearPicker, START_YEAR, END_YEAR, now.get(Calendar.YEAR), type[0], textSizePx,
                textColorCenter, wheelHeight, timeSelectChangeListener);
        setUpWheel(monthPicker, 1, 12, now.get(Calendar.MONTH) + 1, type[1], textSizePx,
                textColorCenter, wheelHeight, timeSelectChangeListener);

        dialog = new Dialog(context);
        dialog.setContentView(contentView);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        customListener.customLayout(contentView);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the selected date to the OnTimeSelectListener. */
    public void returnData() {
        timeSelectListener.onTimeSelect(getSelectedDate(), contentView);
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1, 0, 0, 0);
        return calendar.getTime();
    }

    private void setUpWheel(NumberPicker picker, int min, int max, int value, boolean shown,
                            float textSizePx, int textColor, int height,
                            OnTimeSelectChangeListener changeListener) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
        picker.setTextSize(textSizePx);
        picker.setTextColor(textColor);
        picker.getLayoutParams().height = height;
        picker.setVisibility(shown ? View.VISIBLE : View.GONE);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> changeListener.onTimeSelectChanged(getSelectedDate()));
    }

    private static int idOf(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}

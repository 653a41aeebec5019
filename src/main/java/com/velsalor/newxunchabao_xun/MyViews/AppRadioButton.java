/*
 * Radio button that draws a red circle with white centred text near the upper right of its label,
 * on top of the normal rendering. setNumberDot stores the flag and text and then invalidates.
 */
package com.velsalor.newxunchabao_xun.MyViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Tab button of the project screens; setNumberDot puts a red badge with a count beside its label.
 */
public class AppRadioButton extends AppCompatRadioButton {
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowDot;
    private String mDotText;

    public AppRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDotPaint.setColor(Color.RED);
        mDotTextPaint.setColor(Color.WHITE);
        mDotTextPaint.setTextSize(10 * density);
        mDotTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNumberDot(boolean show, String text) {
        mShowDot = show;
        mDotText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null or empty text hides the badge even when show is true.
        if (!mShowDot || mDotText == null || mDotText.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float textWidth = getPaint().measureText(String.valueOf(getText()));
        // The radius is the larger of 8dp and half the text width plus 3dp. At density 2, a text
        // measuring 20px gives max(16, 10+6) = 16px, and one measuring 30px gives 21px.
        float radius = Math.max(8 * density, mDotTextPaint.measureText(mDotText) / 2 + 3 * density);
        // Puts the centre one radius past the right end of a label centred in the view, but never
        // closer than one radius to the right edge.
        float cx = Math.min(getWidth() / 2f + textWidth / 2f + radius, getWidth() - radius);
        float cy = getPaddingTop() + radius;
        canvas.drawCircle(cx, cy, radius, mDotPaint);
        Paint.FontMetrics fm = mDotTextPaint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(mDotText, cx, cy - (fm.ascent + fm.descent) / 2, mDotTextPaint);
    }
}

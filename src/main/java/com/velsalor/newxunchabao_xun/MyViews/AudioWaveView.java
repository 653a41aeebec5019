/*
 * Draws 24 rounded vertical bars whose heights follow two multiplied sine waves of a phase that
 * advances on every draw. The view schedules its own next frame 60ms later.
 */
package com.velsalor.newxunchabao_xun.MyViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving bars shown in the recording dialog while it is on screen.
 */
public class AudioWaveView extends View {
    private static final int BAR_COUNT = 24;
    private static final long FRAME_DELAY = 60;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPhase;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(9, 129, 240));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float step = (float) width / BAR_COUNT;
        mPaint.setStrokeWidth(step / 2);
        float centerY = getPaddingTop() + height / 2f;
        for (int i = 0; i < BAR_COUNT; i++) {
            double wave = Math.sin(mPhase + i * 0.5) * Math.sin(mPhase * 0.37 + i * 0.21);
            // Each bar spans 15% to 100% of the content height: |wave| 0 gives 0.15 and |wave| 1
            // gives the full height.
            float half = (float) (0.15 + 0.85 * Math.abs(wave)) * height / 2f;
            float x = getPaddingLeft() + step * i + step / 2;
            canvas.drawLine(x, centerY - half, x, centerY + half, mPaint);
        }
        mPhase += 0.35f;
        // Once the view is hidden no further frame is posted, so the loop stops until something
        // invalidates the view again.
        if (isShown()) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}

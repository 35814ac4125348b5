/*
 * Draws a faint full-length track, then a white arc over it whose length is proportional to
 * progress, then the percentage text. setProgress clamps the value and asks for a redraw, and
 * onDraw recomputes the arc's bounds from the current view size each time.
 */
package com.lanlevio.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270 degree gauge filled up to the progress (0 to 100), with the percentage in its middle.
 */
public class ArcProgress extends View {
    /**
     * Canvas angles run clockwise from three o'clock, so starting at 135 and sweeping 270 ends at
     * 45 and leaves the gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP = 270;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke and text sizes are given in dp and scaled by the screen density.
        arcPaint.setStrokeWidth(12 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36 * density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the whole stroke width keeps the half stroke and the round caps inside the
        // view.
        float inset = arcPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        arcPaint.setColor(0x55FFFFFF);
        canvas.drawArc(bounds, START_ANGLE, SWEEP, false, arcPaint);
        arcPaint.setColor(Color.WHITE);
        // At progress 40 the white arc sweeps 270 * 40 / 100 = 108 degrees.
        canvas.drawArc(bounds, START_ANGLE, SWEEP * progress / 100f, false, arcPaint);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centred on the middle.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}

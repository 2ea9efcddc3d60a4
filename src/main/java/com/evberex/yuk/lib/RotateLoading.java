/*
 * Draws a 270-degree arc in the accent colour, 4 dp wide with round caps, and spins it by
 * redrawing. Each onDraw paints the arc at the current angle, advances the angle and schedules the
 * next frame 16 ms later. start() makes the view visible and invalidates it to begin the loop, and
 * stop() hides it.
 */
package com.evberex.yuk.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.evberex.yuk.R;

/**
 * A spinning arc, drawn while the view is visible. start() shows it and stop() hides it.
 */
public class RotateLoading extends View {
    /**
     * Advance per frame: with a frame about every 16 ms, 36 frames make one turn, roughly 0.6 s.
     */
    private static final int STEP_DEGREES = 10;
    private static final int SWEEP_DEGREES = 270;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean isStart;
    private int angle;

    public RotateLoading(Context context) {
        super(context);
        init();
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp in pixels: at density 2 this is 8 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    public void start() {
        isStart = true;
        setVisibility(VISIBLE);
        // invalidate starts the draw loop again after a stop.
        invalidate();
    }

    public void stop() {
        isStart = false;
        // An invisible view is not drawn, so hiding it also ends the redraw loop.
        setVisibility(INVISIBLE);
    }

    public boolean isStart() {
        return isStart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the stroke width keeps the round-capped stroke inside the view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, SWEEP_DEGREES, false, paint);
        // The modulo keeps the start angle within 0 to 350.
        angle = (angle + STEP_DEGREES) % 360;
        postInvalidateDelayed(16);
    }
}

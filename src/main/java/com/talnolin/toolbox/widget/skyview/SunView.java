package com.talnolin.toolbox.widget.skyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the arc of the sun or the moon from its rise to its set, and the body at its place on it now.
 */
public class SunView extends View {
    private static final int DAY = 24 * 60;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    // How far along the arc the body is: 0 at rise (and before), 1 at set (and after).
    private float fraction;

    public SunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4);
        arcPaint.setColor(Color.GRAY);
        bodyPaint.setColor(0xFFFFB300);
    }

    /**
     * Times as "HH:mm"; a set earlier than the rise is on the next day, as the moon's often is.
     */
    public void setTimes(String rise, String set, String now) {
        int r = minutes(rise);
        int s = minutes(set);
        int n = minutes(now);
        if (s <= r) {
            s += DAY;
            if (n < r) n += DAY;
        }
        fraction = Math.max(0f, Math.min(1f, (n - r) / (float) (s - r)));
        invalidate();
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float body = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth() / 2f, getHeight() - body) - body;
        float cx = getWidth() / 2f;
        float cy = getHeight() - body;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(oval, 180, 180, false, arcPaint);
        double angle = Math.PI * fraction;
        canvas.drawCircle((float) (cx - radius * Math.cos(angle)), (float) (cy - radius * Math.sin(angle)), body, bodyPaint);
    }
}

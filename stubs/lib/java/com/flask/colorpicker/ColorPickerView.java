// Stands in for ColorPickerView of the QuadFlask colour picker (com.flask.colorpicker), which is not
// served: a colour wheel with the hue going around and the saturation growing outwards.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The wheel is made of density rings of cells: ring 0 is the white centre, ring i holds 6 * i
 * cells of saturation i / (density - 1), each with the hue at its middle angle (0 degrees to the
 * right, going clockwise), at full value. A touch selects the cell under it; the selected colour
 * is the initial colour until the first touch.
 */
public class ColorPickerView extends View {
    /**
     * CIRCLE fills each cell as a ring segment.
     */
    public enum WHEEL_TYPE {
        CIRCLE
    }

    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringOval = new RectF();
    private final float[] hsv = new float[3];
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener onColorSelectedListener;

    public ColorPickerView(Context context) {
        super(context);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.DKGRAY);
    }

    /** CIRCLE is the one type the wheel is drawn in. */
    public void setWheelType(WHEEL_TYPE wheelType) {
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square, as wide as allowed unless the height is the tighter bound.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(size, size);
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float ringWidth() {
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        return Math.max(0f, radius) / density;
    }

    private static int cellCount(int ring) {
        return ring == 0 ? 1 : 6 * ring;
    }

    private int cellColor(int ring, int cell) {
        hsv[0] = (cell + 0.5f) * 360f / cellCount(ring);
        hsv[1] = ring / (float) (density - 1);
        hsv[2] = 1f;
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float ringWidth = ringWidth();
        for (int ring = 0; ring < density; ring++) {
            int cells = cellCount(ring);
            float sweep = 360f / cells;
            float middleRadius = ring == 0 ? 0f : (ring + 0.5f) * ringWidth;
            for (int cell = 0; cell < cells; cell++) {
                cellPaint.setColor(cellColor(ring, cell));
                if (ring == 0) {
                    cellPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, ringWidth, cellPaint);
                } else {
                    cellPaint.setStyle(Paint.Style.STROKE);
                    cellPaint.setStrokeWidth(ringWidth);
                    ringOval.set(cx - middleRadius, cy - middleRadius, cx + middleRadius, cy + middleRadius);
                    canvas.drawArc(ringOval, cell * sweep, sweep, false, cellPaint);
                }
            }
        }
        // Ring the cell that holds the selected colour.
        Color.colorToHSV(selectedColor, hsv);
        int ring = Math.round(hsv[1] * (density - 1));
        float markerRadius = ring == 0 ? 0f : (ring + 0.5f) * ringWidth;
        double angle = Math.toRadians(hsv[0]);
        canvas.drawCircle(cx + markerRadius * (float) Math.cos(angle), cy + markerRadius * (float) Math.sin(angle),
                ringWidth / 2f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setSelectedColor(colorAt(event.getX(), event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
                setSelectedColor(colorAt(event.getX(), event.getY()));
                if (onColorSelectedListener != null) {
                    onColorSelectedListener.onColorSelected(selectedColor);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The colour of the cell at (x, y); points beyond the rim fall in the outer ring.
     */
    private int colorAt(float x, float y) {
        float dx = x - centerX();
        float dy = y - centerY();
        float ringWidth = ringWidth();
        int ring = ringWidth > 0f ? Math.min(density - 1, (int) (Math.hypot(dx, dy) / ringWidth)) : 0;
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        int cells = cellCount(ring);
        int cell = Math.min(cells - 1, (int) (angle / (360.0 / cells)));
        return cellColor(ring, cell);
    }
}

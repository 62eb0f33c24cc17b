/*
 * Draws a grid of two vertical and two horizontal lines that split the screen into thirds, using a
 * gray anti-aliased paint with stroke width 4 made once in each constructor.
 */
package com.talnolin.toolbox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talnolin.toolbox.R;

import com.common.base.utils.DisplayUtils;

public class CameraGuideLine extends View {
    private Paint paint;
    private Context context;

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); // 反锯齿
        paint.setColor(context.getResources().getColor(R.color.newsGray)); // 画笔颜色
        paint.setStrokeWidth(4); // 线宽
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes come from the screen rather than from this view, so the lines fall at screen
        // thirds whatever size the view has.
        int width = DisplayUtils.getScreenWidth(getContext());
        int height = DisplayUtils.getScreenHeight(getContext());

        int wGap = width / 3;
        int hGap = height / 3;

        int wLines = 0;
        int hLines = 0;

        // The counter caps each direction at two lines: width 1081 gives a gap of 360, and w
        // reaches 1080 < 1081, so without the cap a third line would be drawn.
        for (int w = wGap; w < width && wLines < 2; w += wGap, wLines++) {
            canvas.drawLine(w, 0, w, height, paint);
        }
        for (int h = hGap; h < height && hLines < 2; h += hGap, hLines++) {
            canvas.drawLine(0, h, width, h, paint);
        }
    }

    public CameraGuideLine(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public CameraGuideLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public CameraGuideLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }
}

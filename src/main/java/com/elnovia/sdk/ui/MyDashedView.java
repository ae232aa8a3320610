/*
 * Draws a dashed horizontal line across the view's full width, centred in a view whose height
 * equals the stroke width.
 */
package com.elnovia.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A dashed horizontal divider line.
 */
public class MyDashedView extends View {

    private final Paint paint = new Paint();

    public MyDashedView(Context context, int color, int width) {
        super(context);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        // Dash and gap grow with the stroke. For example, width 2 gives 8-pixel dashes with
        // 4-pixel gaps, starting with a dash at the left edge.
        paint.setPathEffect(new DashPathEffect(new float[] { 4 * width, 2 * width }, 0));
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height puts the stroke in the middle, so a stroke as thick as the view fills it
        // exactly.
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}

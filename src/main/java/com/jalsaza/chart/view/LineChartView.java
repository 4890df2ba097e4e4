/*
 * Draws each data set as a path through its points, straight or smoothed, with an optional filled
 * area down to the plot bottom and ringed dots on labelled points; positions come from ChartView's
 * getXPosition and getYPosition.
 */
package com.jalsaza.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.jalsaza.chart.model.ChartDataSet;
import com.jalsaza.chart.model.ChartPoint;

import java.util.List;

/**
 * 折线图：可平滑连线、填充折线下方区域，有标签的点画圆点。
 */
public class LineChartView extends ChartView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDrawChart(Canvas canvas, List<ChartDataSet> data) {
        for (ChartDataSet set : data) {
            List<ChartPoint> points = set.getPoints();
            int count = points.size();
            if (count == 0) {
                continue;
            }
            // The path is built once and reused for both the fill and the stroke.
            Path line = new Path();
            float prevX = 0;
            float prevY = 0;
            for (int i = 0; i < count; i++) {
                float x = getXPosition(i, count);
                float y = getYPosition(points.get(i).getValue());
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.isSmooth()) {
                    // Both control points sit halfway across, at the previous and current heights,
                    // so the curve leaves and enters each point horizontally; from (0,100) to
                    // (100,50) the controls are (50,100) and (50,50).
                    float midX = (prevX + x) / 2;
                    line.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }

            // A single point has no area under it, so filling needs two or more points.
            if (set.getFillColor() != 0 && count > 1) {
                // Copies the line and closes it along the plot bottom, from the last x back to the
                // first.
                Path fill = new Path(line);
                fill.lineTo(getXPosition(count - 1, count), chartBottom);
                fill.lineTo(getXPosition(0, count), chartBottom);
                fill.close();
                fillPaint.setColor(set.getFillColor());
                canvas.drawPath(fill, fillPaint);
            }

            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getThickness());
            canvas.drawPath(line, linePaint);

            // The dot radius equals the line thickness. Each dot is a filled circle followed by an
            // outline of half that width in the stroke colour, and both are drawn after the line
            // so they sit on top.
            float radius = set.getThickness();
            for (int i = 0; i < count; i++) {
                ChartPoint point = points.get(i);
                if (point.getLabel() == null || point.getLabel().length() == 0) {
                    continue;
                }
                float x = getXPosition(i, count);
                float y = getYPosition(point.getValue());
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setColor(set.getDotsColor());
                canvas.drawCircle(x, y, radius, dotPaint);
                dotPaint.setStyle(Paint.Style.STROKE);
                dotPaint.setStrokeWidth(set.getThickness() / 2);
                dotPaint.setColor(set.getDotsStrokeColor());
                canvas.drawCircle(x, y, radius, dotPaint);
            }
        }
    }
}

/*
 * Lays out a chart in the view's padded area and converts values to pixels, leaving subclasses to
 * draw the series. Each draw recomputes the value range from all points, rounded outward to
 * multiples of step. It then fixes the plotting rectangle and draws the grid and vertical-axis
 * labels, then onDrawChart, then the axes and horizontal-axis labels. getXPosition and
 * getYPosition read the rectangle and range set in onDraw, so they are valid only while drawing.
 */
package com.jalsaza.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.jalsaza.chart.model.ChartDataSet;
import com.jalsaza.chart.model.ChartPoint;
import com.jalsaza.chart.view.interpolation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表基类：负责坐标轴、网格、标签和数值到坐标的换算，子类只画数据。
 * 纵轴从 0（或更小的最小值）开始，以 step 为刻度向上取整；各点在横向均匀分布。
 */
public abstract class ChartView extends View {

    public enum Orientation {
        HORIZONTAL
    }

    /**
     * Series in the order they were added; LineChartView draws them in this order, so later ones
     * paint over earlier ones.
     */
    protected final List<ChartDataSet> data = new ArrayList<ChartDataSet>();

    private Paint gridPaint;
    private boolean drawHorizontalGridMid = true;
    private boolean drawXAxis = true;
    private boolean drawYAxis = true;
    private int axisColor = Color.GRAY;
    private float axisThickness = 1f;
    private int labelsColor = Color.GRAY;
    private float labelsSize = 12f;
    private float xAxisSpacing;
    private float yAxisSpacing;
    private int step = 1;
    private String yUnit = "";
    private boolean shown;

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float minValue;
    private float maxValue;
    protected float chartLeft;
    protected float chartTop;
    protected float chartRight;
    protected float chartBottom;

    /**
     * applyLinear maps minValue to 0 and maxValue to 1: for a range of 0 to 20, a value of 5 gives
     * 0.25, and applyPower squares that to 0.0625.
     */
    private final Interpolator interpolator = new Interpolator() {
        @Override
        protected float applyLinear(float number) {
            return (number - minValue) / (maxValue - minValue);
        }

        @Override
        protected float applyLog(float number) {
            return (float) (Math.log1p(number - minValue) / Math.log1p(maxValue - minValue));
        }

        @Override
        protected float applyPower(float number) {
            float ratio = applyLinear(number);
            return ratio * ratio;
        }
    };

    public ChartView(Context context) {
        super(context);
    }

    public void addData(ChartDataSet dataSet) {
        data.add(dataSet);
    }

    public void setGrid(Orientation orientation, Paint paint) {
        this.gridPaint = paint;
    }

    /**
     * false 时横向网格只画最上和最下两条
     */
    public void setDrawHorizontalGridMid(boolean drawHorizontalGridMid) {
        this.drawHorizontalGridMid = drawHorizontalGridMid;
    }

    public void setXAxis(boolean drawXAxis) {
        this.drawXAxis = drawXAxis;
    }

    public void setYAxis(boolean drawYAxis) {
        this.drawYAxis = drawYAxis;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    public void setAxisThickness(float axisThickness) {
        this.axisThickness = axisThickness;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    /**
     * 标签字号，单位 sp
     */
    public void setLabelsSize(float labelsSize) {
        this.labelsSize = labelsSize;
    }

    /**
     * 横轴与横轴标签的间距
     */
    public void setXAxisSpacing(float xAxisSpacing) {
        this.xAxisSpacing = xAxisSpacing;
    }

    /**
     * 纵轴标签与绘图区的间距
     */
    public void setYAxisSpacing(float yAxisSpacing) {
        this.yAxisSpacing = yAxisSpacing;
    }

    /**
     * 纵轴刻度间隔
     */
    public void setStep(int step) {
        this.step = step;
    }

    /**
     * 纵轴标签后缀，如 "(次)"
     */
    public void setYUnit(String yUnit) {
        this.yUnit = yUnit == null ? "" : yUnit;
    }

    /**
     * 配置完成后调用，开始绘制
     */
    public void show() {
        shown = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown || data.isEmpty()) {
            return;
        }
        labelPaint.setColor(labelsColor);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, labelsSize,
                getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;

        computeRange();
        chartLeft = getPaddingLeft();
        chartRight = getWidth() - getPaddingRight();
        // Starting half a text height down keeps the top vertical-axis label, centred on the top
        // grid line, inside the view; the bottom reserves a full text height plus xAxisSpacing for
        // the horizontal-axis labels.
        chartTop = getPaddingTop() + textHeight / 2;
        chartBottom = getHeight() - getPaddingBottom() - textHeight - xAxisSpacing;
        // Skips drawing when padding and labels leave no room, e.g. when width and height are
        // still 0.
        if (chartRight <= chartLeft || chartBottom <= chartTop) {
            return;
        }

        drawGridAndYLabels(canvas, fm);
        onDrawChart(canvas, data);
        drawAxes(canvas);
        drawXLabels(canvas, fm);
    }

    /**
     * 子类在绘图区内画数据
     */
    protected abstract void onDrawChart(Canvas canvas, List<ChartDataSet> data);

    /**
     * 第 index 个点（共 count 个）的横坐标
     */
    protected float getXPosition(int index, int count) {
        // A single point is centred. Otherwise the first and last points sit on the plot edges:
        // with the plot from 0 to 400 and 5 points, index 2 is at 200.
        if (count <= 1) {
            return (chartLeft + chartRight) / 2;
        }
        return chartLeft + (chartRight - chartLeft) * index / (count - 1);
    }

    /**
     * 数值对应的纵坐标
     */
    protected float getYPosition(float value) {
        // The scaled ratio is measured up from the bottom edge, because screen y grows downward; a
        // ratio of 0.25 on a 200-pixel plot lands 50 pixels above chartBottom.
        return chartBottom - interpolator.scale(value) * (chartBottom - chartTop);
    }

    private int getStep() {
        // Guards the divisions and loop increments below against a zero or negative step.
        return step > 0 ? step : 1;
    }

    private void computeRange() {
        // Starting both at 0 keeps 0 inside the range even when all values are positive or all are
        // negative.
        float max = 0;
        float min = 0;
        for (ChartDataSet set : data) {
            for (ChartPoint point : set.getPoints()) {
                max = Math.max(max, point.getValue());
                min = Math.min(min, point.getValue());
            }
        }
        int s = getStep();
        // Rounds outward to whole steps: with step 5 and values from -7 to 12, the range becomes
        // -10 to 15.
        minValue = (float) Math.floor(min / s) * s;
        maxValue = (float) Math.ceil(max / s) * s;
        // All values 0 would give an empty range and a zero divisor in applyLinear, so one step is
        // added, giving 0 to step.
        if (maxValue <= minValue) {
            maxValue = minValue + s;
        }
    }

    private void drawGridAndYLabels(Canvas canvas, Paint.FontMetrics fm) {
        int s = getStep();
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        float labelX = chartLeft - yAxisSpacing;
        // With -10 to 15 and step 5 this gives six lines, the last at maxValue.
        for (float value = minValue; value <= maxValue; value += s) {
            float y = getYPosition(value);
            // Marks the bottom line and the last one drawn, which stay even when middle lines are
            // turned off.
            boolean edge = value == minValue || value + s > maxValue;
            if (gridPaint != null && (edge || drawHorizontalGridMid)) {
                canvas.drawLine(chartLeft, y, chartRight, y, gridPaint);
            }
            // Subtracting half of ascent plus descent centres the text vertically on the grid
            // line.
            canvas.drawText(formatValue(value) + yUnit, labelX, y - (fm.ascent + fm.descent) / 2, labelPaint);
        }
    }

    private void drawAxes(Canvas canvas) {
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(axisThickness);
        if (drawXAxis) {
            canvas.drawLine(chartLeft, chartBottom, chartRight, chartBottom, axisPaint);
        }
        if (drawYAxis) {
            canvas.drawLine(chartLeft, chartTop, chartLeft, chartBottom, axisPaint);
        }
    }

    private void drawXLabels(Canvas canvas, Paint.FontMetrics fm) {
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Subtracting the negative ascent puts the top of the text xAxisSpacing below the plot's
        // bottom edge.
        float baseline = chartBottom + xAxisSpacing - fm.ascent;
        for (ChartDataSet set : data) {
            List<ChartPoint> points = set.getPoints();
            for (int i = 0; i < points.size(); i++) {
                String label = points.get(i).getLabel();
                if (label != null && label.length() > 0) {
                    canvas.drawText(label, getXPosition(i, points.size()), baseline, labelPaint);
                }
            }
        }
    }

    private static String formatValue(float value) {
        // Whole numbers print without a decimal part, e.g. 5.0 as 5, while 2.5 keeps its fraction.
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }
}

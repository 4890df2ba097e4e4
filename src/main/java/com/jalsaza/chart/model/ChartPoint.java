/*
 * Immutable pair of label and value; the chart views test the label for null or empty to decide
 * whether to draw a dot and a label.
 */
package com.jalsaza.chart.model;

/**
 * 图表上的一个点：横轴标签和数值。标签为空的点只参与连线，不画圆点和标签。
 */
public class ChartPoint {

    private final String label;
    private final float value;

    public ChartPoint(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }
}

/*
 * Holds one series' points and drawing style; the defaults are a black 4-pixel line with black
 * dots, no fill and straight segments.
 */
package com.jalsaza.chart.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条折线的数据和样式
 */
public class ChartDataSet {

    /**
     * getPoints returns this list itself, so changes made through it alter what is drawn.
     */
    private final List<ChartPoint> points = new ArrayList<ChartPoint>();
    /**
     * LineChartView uses this both as the stroke width and as the dot radius, with half of it as
     * the dot outline width.
     */
    private float thickness = 4f;
    private int color = Color.BLACK;
    private int dotsColor = Color.BLACK;
    private int dotsStrokeColor = Color.BLACK;
    /**
     * Transparent is 0, which LineChartView treats as no fill under the line.
     */
    private int fillColor = Color.TRANSPARENT;
    private boolean smooth;

    public void addPoint(ChartPoint point) {
        points.add(point);
    }

    public List<ChartPoint> getPoints() {
        return points;
    }

    public float getThickness() {
        return thickness;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDotsColor() {
        return dotsColor;
    }

    public void setDotsColor(int dotsColor) {
        this.dotsColor = dotsColor;
    }

    public int getDotsStrokeColor() {
        return dotsStrokeColor;
    }

    public void setDotsStrokeColor(int dotsStrokeColor) {
        this.dotsStrokeColor = dotsStrokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }
}

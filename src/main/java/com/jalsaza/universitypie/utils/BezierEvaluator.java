/*
 * Moves a point along a cubic Bezier curve for property animation, with the two inner control
 * points fixed at construction. The animator passes its fraction and its start and end values to
 * evaluate, which hands them to interpolate.
 */
package com.jalsaza.universitypie.utils;

import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.graphics.PointF;

@TargetApi(11)
public class BezierEvaluator implements TypeEvaluator {

    private PointF startControl;

    private PointF endControl;

    @Override
    public Object evaluate(float time, Object startValue, Object endValue) {
        // The start and end values must be PointF instances, or the cast throws
        // ClassCastException.
        return interpolate(time, (PointF)startValue, (PointF)endValue);
    }

    public BezierEvaluator(PointF startControl, PointF endControl){
        this.startControl = startControl;
        this.endControl = endControl;
    }

    public PointF interpolate(float time, PointF startValue, PointF endValue){

        float b_time = 1 - time;
        PointF point = new PointF();

        // Each axis is the start point, both controls and the end point, weighted by the cubic
        // Bernstein terms. At time 0.5 the weights are 0.125, 0.375, 0.375 and 0.125. So start
        // (0,0), controls (0,100) and (100,100), and end (100,0) give (50,75).
        point.x = b_time * b_time * b_time * startValue.x + 3 * b_time * b_time * time * startControl.x
                + 3 * b_time * time * time * endControl.x + time * time * time * endValue.x;

        point.y = b_time * b_time * b_time * startValue.y + 3 * b_time * b_time * time * startControl.y
                + 3 * b_time * time * time * endControl.y + time * time * time * endValue.y;

        return point;
    }
}

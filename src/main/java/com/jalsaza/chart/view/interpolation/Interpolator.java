/*
 * Scales a number through one of three abstract transforms that subclasses supply: linear, log or
 * power. The mode that picks the transform is a static field, so setting it on any instance
 * changes every instance and subclass.
 */
package com.jalsaza.chart.view.interpolation;

public abstract class Interpolator {
    private static int mode = 0;

    public float scale(final float number) {
        if (mode == 0) {
            return this.applyLinear(number);
        } else if (mode == 1) {
            return this.applyLog(number);
        } else if (mode == 2) {
            return this.applyPower(number);
        } else {
            // Any mode other than 0, 1 or 2 ignores the input and returns 1.
            return 1;
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(final int mode) {
        Interpolator.mode = mode;
    }

    protected abstract float applyLinear(float number);

    protected abstract float applyLog(float number);

    protected abstract float applyPower(float number);

}

// Stand-in for the chart library's Highlight (see LineChart): a selected value and its pixel place.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x, y, xPx, yPx;

    public Highlight(float x, float y, float xPx, float yPx) { this.x = x; this.y = y; this.xPx = xPx; this.yPx = yPx; }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getXPx() { return xPx; }
    public float getYPx() { return yPx; }
}

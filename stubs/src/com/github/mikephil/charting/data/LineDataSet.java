// Stand-in for the chart library's LineDataSet (see LineChart): the entries and the styling they
// were given.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;
import com.github.mikephil.charting.formatter.IFillFormatter;
import java.util.List;

public class LineDataSet {
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private float cubicIntensity = 0.2f, lineWidth = 1f;
    /**
     * Color starts at 0, which is transparent, unlike the library's default blue.
     */
    private int color, fillAlpha = 85, highLightColor;
    private boolean drawCircles = true, drawValues = true, drawFilled;
    private boolean drawHorizontalHighlight = true, drawVerticalHighlight = true;
    private Drawable fillDrawable;
    private IFillFormatter fillFormatter;

    /**
     * A null list is kept as null here, while the library replaces it with an empty list.
     */
    public LineDataSet(List<Entry> entries, String label) { this.entries = entries; this.label = label; }

    public List<Entry> getEntries() { return entries; }
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    public float getCubicIntensity() { return cubicIntensity; }
    /**
     * The value is kept as given, while the library clamps it to between 0.05 and 1.
     */
    public void setCubicIntensity(float intensity) { cubicIntensity = intensity; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float width) { lineWidth = width; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
    public Drawable getFillDrawable() { return fillDrawable; }
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }
    public int getFillAlpha() { return fillAlpha; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public IFillFormatter getFillFormatter() { return fillFormatter; }
    public void setFillFormatter(IFillFormatter formatter) { fillFormatter = formatter; }
    public int getHighLightColor() { return highLightColor; }
    public void setHighLightColor(int color) { highLightColor = color; }
    public void setDrawHorizontalHighlightIndicator(boolean enabled) { drawHorizontalHighlight = enabled; }
    public void setDrawVerticalHighlightIndicator(boolean enabled) { drawVerticalHighlight = enabled; }
}

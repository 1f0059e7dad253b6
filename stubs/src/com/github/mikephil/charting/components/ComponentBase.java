// Stand-in for the chart library's ComponentBase (see LineChart): keeps its settings.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class ComponentBase {
    private boolean enabled = true;
    /**
     * Starts at 0, which is transparent, while the library's text color starts black.
     */
    private int textColor;
    private float textSize = 10f;
    private Typeface typeface;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float size) { textSize = size; }
    public Typeface getTypeface() { return typeface; }
    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
}

// Stand-in for the chart library's AxisBase (see LineChart): keeps its settings; an unset
// minimum or maximum is NaN.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    private boolean drawGridLines = true, drawAxisLine = true, forceLabels;
    private int labelCount = 6;
    private float granularity = 1f;
    /**
     * An unset minimum or maximum stays NaN here, while the library's getters give a bound
     * computed from the data.
     */
    private float axisMinimum = Float.NaN, axisMaximum = Float.NaN;
    private ValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    /**
     * The count is kept as given, while the library clamps it to between 2 and 25.
     */
    public void setLabelCount(int count, boolean force) { labelCount = count; forceLabels = force; }
    public int getLabelCount() { return labelCount; }
    public float getGranularity() { return granularity; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public void resetAxisMinimum() { axisMinimum = Float.NaN; }
    public void resetAxisMaximum() { axisMaximum = Float.NaN; }
}

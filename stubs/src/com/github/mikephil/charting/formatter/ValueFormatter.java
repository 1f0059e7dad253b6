// Stand-in for the chart library's ValueFormatter (see LineChart): turns an axis value into a label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) { return String.valueOf(value); }
}

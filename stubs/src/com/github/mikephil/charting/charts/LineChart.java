// Stand-in for the chart library's LineChart, which no registry here serves. It is a View that
// keeps what it is given (data, axes, listener, no-data text) so that it can be read back; it
// draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean touchEnabled = true, dragEnabled = true, highlightPerDragEnabled = true;
    private boolean scaleEnabled = true, pinchZoom, drawGridBackground;
    private OnChartValueSelectedListener listener;
    private String noDataText = "";
    private int noDataTextColor;
    private LineData data;
    private int animateXMillis;

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public ComponentBase getDescription() { return description; }
    public ComponentBase getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDragEnabled = enabled; }
    public boolean isHighlightPerDragEnabled() { return highlightPerDragEnabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public OnChartValueSelectedListener getOnChartValueSelectedListener() { return listener; }

    public void setNoDataText(String text) { noDataText = text; }
    public String getNoDataText() { return noDataText; }
    public void setNoDataTextColor(int color) { noDataTextColor = color; }

    public void setData(LineData data) { this.data = data; }
    public LineData getData() { return data; }

    /** Drops the data, so that the no-data text is what the chart holds. */
    public void clear() { data = null; invalidate(); }

    public void animateX(int durationMillis) { animateXMillis = durationMillis; }
}

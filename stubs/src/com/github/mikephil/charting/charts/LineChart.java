// Stand-in for the chart library's LineChart, which no registry here serves. It is a View that
// keeps what it is given (data, axes, listener, no-data text) so that it can be read back, and
// does the plainest form of the library's work: it draws the no-data text, or the first data set
// as straight segments with the x axis's labels along the bottom, and a touch or drag selects the
// entry nearest it for the listener. No curve, fill, grid, legend, zoom or animation. Sizes are in
// dp, as the library takes them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import java.util.List;

public class LineChart extends View {
    private static final float NO_DATA_TEXT_SIZE = 12f;
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean touchEnabled = true, dragEnabled = true, highlightPerDragEnabled = true;
    /**
     * Only kept: nothing zooms and no grid background is drawn, unlike the library.
     */
    private boolean scaleEnabled = true, pinchZoom, drawGridBackground;
    private OnChartValueSelectedListener listener;
    /**
     * Empty by default, so a chart with no data shows nothing; the library's default text is "No
     * chart data available."
     */
    private String noDataText = "";
    private int noDataTextColor;
    private LineData data;
    private int animateXMillis;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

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

    /**
     * The duration is only kept and nothing animates, where the library draws the line in along x
     * over that time.
     */
    public void animateX(int durationMillis) { animateXMillis = durationMillis; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> entries = entries();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        if (entries == null) {
            paint.setColor(noDataTextColor);
            paint.setTextSize(dp(NO_DATA_TEXT_SIZE));
            paint.setTypeface(null);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        if (xAxis.isEnabled()) drawXLabels(canvas, entries);

        LineDataSet dataSet = data.getDataSets().get(0);
        float[] points = positions(entries);
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) path.lineTo(points[i], points[i + 1]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(dataSet.getColor());
        paint.setStrokeWidth(dp(dataSet.getLineWidth()));
        canvas.drawPath(path, paint);
    }

    /**
     * The axis's label count of labels, evenly spaced from the first entry's x to the last one's;
     * with first/last clipping avoided, each label is kept whole inside the width.
     */
    private void drawXLabels(Canvas canvas, List<Entry> entries) {
        paint.setColor(xAxis.getTextColor());
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTypeface(xAxis.getTypeface());
        ValueFormatter formatter = xAxis.getValueFormatter();
        float first = entries.get(0).getX(), span = entries.get(entries.size() - 1).getX() - first;
        int count = xAxis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float share = count > 1 ? (float) i / (count - 1) : 0f;
            float value = first + span * share;
            String label = formatter != null ? formatter.getFormattedValue(value) : String.valueOf(value);
            float x = share * getWidth();
            if (xAxis.isAvoidFirstLastClipping()) {
                float half = paint.measureText(label) / 2;
                x = Math.max(half, Math.min(getWidth() - half, x));
            }
            canvas.drawText(label, x, getHeight() - labelRoom() / 4, paint);
        }
    }

    /** Selects the entry nearest a touch or drag for the listener, at the place onDraw draws it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Entry> entries = entries();
        int action = event.getActionMasked();
        if (!touchEnabled || entries == null || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return super.onTouchEvent(event);
        }
        float[] points = positions(entries);
        int nearest = 0;
        for (int i = 1; i < entries.size(); i++) {
            if (Math.abs(points[2 * i] - event.getX()) < Math.abs(points[2 * nearest] - event.getX())) nearest = i;
        }
        // The drag is the chart's, not a scrolling or sliding parent's.
        getParent().requestDisallowInterceptTouchEvent(true);
        Entry entry = entries.get(nearest);
        // onNothingSelected is never called here, unlike the library, which calls it when a tap
        // selects nothing.
        if (listener != null) {
            listener.onValueSelected(entry, new Highlight(entry.getX(), entry.getY(), points[2 * nearest], points[2 * nearest + 1]));
        }
        return true;
    }

    /** The first data set's entries, or null while there is nothing to draw. */
    private List<Entry> entries() {
        if (data == null || data.getDataSets().isEmpty()) return null;
        List<Entry> entries = data.getDataSets().get(0).getEntries();
        return entries.isEmpty() ? null : entries;
    }

    /**
     * The pixel place of each entry, as x, y pairs: x runs across the width from the first entry's
     * x to the last one's; y over the height above the labels, between the left axis's minimum and
     * maximum where they are set, else between the entries' lowest and highest y.
     */
    private float[] positions(List<Entry> entries) {
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry e : entries) {
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        if (!Float.isNaN(axisLeft.getAxisMinimum())) minY = axisLeft.getAxisMinimum();
        if (!Float.isNaN(axisLeft.getAxisMaximum())) maxY = axisLeft.getAxisMaximum();
        float firstX = entries.get(0).getX(), spanX = entries.get(entries.size() - 1).getX() - firstX;
        float spanY = maxY - minY, plotHeight = getHeight() - labelRoom();
        float[] points = new float[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            points[2 * i] = spanX == 0 ? 0 : (e.getX() - firstX) / spanX * getWidth();
            points[2 * i + 1] = spanY == 0 ? plotHeight : (maxY - e.getY()) / spanY * plotHeight;
        }
        return points;
    }

    /** Room at the bottom for the x axis's labels: twice their text size while the axis is enabled. */
    private float labelRoom() { return xAxis.isEnabled() ? 2 * dp(xAxis.getTextSize()) : 0; }

    private float dp(float value) { return value * getResources().getDisplayMetrics().density; }
}

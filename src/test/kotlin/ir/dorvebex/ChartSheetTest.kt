/*
 * Exercises the chart bottom sheet opened from a MainActivity price row against the local rates
 * server. It covers where history comes from, how range buttons load and cache data, how points
 * are sampled, averaged and bounded for display, and how touching the chart shows the marker
 * views. Each test starts with start, opens a sheet with open, then reads entries and labels
 * through the small extensions. Network answers only land when idleUntil or advance runs the main
 * looper.
 */
package ir.dorvebex

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChartSheetTest : AppTest() {
    private lateinit var activity: MainActivity

    /**
     * Deleting the summary file from the server data makes the app run with no cached summary.
     * Otherwise the test waits until the summary fetched at start is cached, so open draws from it
     * and makes no history request.
     */
    private fun start(withSummary: Boolean = true) {
        if (!withSummary) File(dataDir, "api/charts_summary.json").delete()
        activity = launchMain().get()
        idleUntil("prices") { items(activity).size > 1 }
        if (withSummary) idleUntil("charts summary") { CacheManager.getAllCharts(app) != null }
    }

    /** Taps the price row of [symbol] and returns the chart sheet it opens. */
    private fun open(symbol: String): ChartBottomSheet {
        // Earlier sheets are dismissed so the tag lookup below finds the sheet this tap opens, not
        // one left over from a former open.
        activity.supportFragmentManager.fragments.filterIsInstance<ChartBottomSheet>().forEach { it.dismiss() }
        val position = items(activity).indexOfFirst { it is CurrencyItem && it.symbol == symbol }
        val list = activity.findViewById<RecyclerView>(R.id.main_recyclerview)
        // Rows off screen have no view holder, so the list is scrolled and the looper is run until
        // the holder at that position exists.
        list.scrollToPosition(position)
        idleUntil("row $symbol") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs the sheet's start alone; network answers wait in the looper for the next idle.
        activity.supportFragmentManager.executePendingTransactions()
        return activity.supportFragmentManager.findFragmentByTag("ChartBottomSheet") as ChartBottomSheet
    }

    private fun ChartBottomSheet.chart() = requireView().findViewById<LineChart>(R.id.line_chart)
    private fun ChartBottomSheet.entries() = chart().data?.dataSets?.single()?.entries
    private fun ChartBottomSheet.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * Builds history points one minute apart, starting from a fixed epoch second, in the order the
     * prices are given.
     */
    private fun points(vararg prices: Double) = prices.mapIndexed { i, p -> HistoryPoint(p, 1765600000L + i * 60) }

    @Test
    fun historyComesFromSummaryThenSymbolCacheThenApi() {
        start()
        // The summary holds 12 points for this symbol. High and Low are formatted with group
        // separators, and no per-symbol history file is requested.
        val fromSummary = open("IR_GOLD_18K")
        assertEquals(12, fromSummary.entries()!!.size)
        assertEquals("High: 7,510,000", fromSummary.text(R.id.chart_high))
        assertEquals("Low: 7,390,000", fromSummary.text(R.id.chart_low))
        assertEquals(0, requests("IR_GOLD_18K_1d.json"))

        // USD is absent from the summary, so the 3 cached points are drawn at once. The single API
        // answer of 12 points then replaces them in both the chart and the cache.
        CacheManager.saveChartData(app, "USD", "1d", points(1.0, 2.0, 3.0))
        val fromCache = open("USD")
        assertEquals(3, fromCache.entries()!!.size)
        idleUntil("history saved") { CacheManager.getChartData(app, "USD", "1d")!!.size == 12 }
        assertEquals(12, fromCache.entries()!!.size)
        assertEquals(1, requests("USD_1d.json"))

        // EUR has no history file on the server, so the sheet shows the no-data text and holds no
        // chart data.
        val missing = open("EUR")
        idleUntil("no data") { missing.chart().noDataText == str(R.string.no_data_available) }
        assertNull(missing.chart().data)

        // A sheet closed before its answer arrived still caches the answer.
        File(dataDir, "api/history/USD_1d.json").copyTo(File(dataDir, "api/history/EUR_1d.json"))
        open("EUR").dismiss()
        activity.supportFragmentManager.executePendingTransactions()
        idleUntil("closed sheet's history saved") { CacheManager.getChartData(app, "EUR", "1d") != null }
    }

    @Test
    fun rangeButtonsLoadTheirRange() {
        start()
        val sheet = open("USD")
        // The 1d answer has 12 points, 7d has 7 and 30d has 10. A second tap on the already
        // selected 30d button makes no request, so each range file is fetched once.
        idleUntil("1d") { sheet.entries()?.size == 12 }
        val button = { id: Int -> sheet.requireView().findViewById<MaterialButton>(id) }

        button(R.id.btn_7d).performClick()
        idleUntil("7d") { sheet.entries()?.size == 7 }
        assertTrue(button(R.id.btn_7d).isSelected && !button(R.id.btn_1d).isSelected)
        button(R.id.btn_30d).performClick()
        idleUntil("30d") { sheet.entries()?.size == 10 }
        button(R.id.btn_30d).performClick()
        advance(0)
        assertEquals(listOf(1, 1, 1), listOf("USD_1d.json", "USD_7d.json", "USD_30d.json").map { requests(it) })
        assertEquals("30d", sheet.currentRange)

        // 30d's answer arrives after 7d was drawn from the summary: it is cached, not drawn.
        File(dataDir, "api/history/USD_30d.json").copyTo(File(dataDir, "api/history/IR_GOLD_18K_30d.json"))
        val gold = open("IR_GOLD_18K")
        gold.requireView().findViewById<View>(R.id.btn_30d).performClick()
        gold.requireView().findViewById<View>(R.id.btn_7d).performClick()
        idleUntil("30d saved") { CacheManager.getChartData(app, "IR_GOLD_18K", "30d") != null }
        assertEquals(7, gold.entries()!!.size)
    }

    @Test
    fun displayRulesSampleAverageAndBound() {
        // Charts are saved straight into the cache, with no summary on the server, so the display
        // rules run on known arrays.
        start(withSummary = false)
        // The 250 day points cycle through 100 to 109, with a spike of 900 at index 5 and a dip of
        // 10 at index 6.
        val day = DoubleArray(250) { 100.0 + it % 10 }.also { it[5] = 900.0; it[6] = 10.0 }
        val week = DoubleArray(600) { if (it < 24) 48.0 else 100.0 }.also { it[0] = 72.0 }
        CacheManager.saveAllCharts(app, mapOf("IR_GOLD_18K" to mapOf(
            "1d" to points(*day), "7d" to points(*week), "30d" to points(50000.0, 50000.0, 50000.0))))
        val sheet = open("IR_GOLD_18K")

        // The day is sampled at every 40th index plus the last one, giving 8 entries, which skips
        // indexes 5 and 6. High and Low still come from every point, so they are 900 and 10.
        assertEquals(listOf(0, 40, 80, 120, 160, 200, 240, 249).map { day[it].toFloat() }, sheet.entries()!!.map { it.y })
        assertEquals("High: 900", sheet.text(R.id.chart_high))
        assertEquals("Low: 10", sheet.text(R.id.chart_low))

        sheet.requireView().findViewById<View>(R.id.btn_7d).performClick()
        // The 600 week points are averaged in groups of 24 into 25 entries. The first group is 72
        // plus 23 times 48, which is 1176, and 1176 over 24 is 49.
        assertEquals(25, sheet.entries()!!.size)
        assertEquals(49f, sheet.entries()!![0].y)

        sheet.requireView().findViewById<View>(R.id.btn_30d).performClick()
        // A flat 30d series at 50000 gets a left axis 500 either side, which is 1 percent of the
        // value.
        assertEquals(49500f, sheet.chart().axisLeft.axisMinimum)
        assertEquals(50500f, sheet.chart().axisLeft.axisMaximum)

        // getShamsiDate turns a Gregorian year, month and day into Shamsi ones. These checks cover
        // the new-year boundary from both sides and the first day of month 7.
        assertArrayEquals(intArrayOf(1403, 1, 1), sheet.getShamsiDate(2024, 3, 20))
        assertArrayEquals(intArrayOf(1402, 12, 29), sheet.getShamsiDate(2024, 3, 19))
        assertArrayEquals(intArrayOf(1403, 7, 1), sheet.getShamsiDate(2024, 9, 22))
    }

    @Test
    fun selectingPointShowsMarkerAndBubbles() {
        // Persian is stored before launch so the bubbles are written in Persian digits.
        CacheManager.saveLanguage(app, "fa")
        start()
        val sheet = open("IR_GOLD_18K")
        val view = { id: Int -> sheet.requireView().findViewById<View>(id) }
        val ids = listOf(R.id.floating_dot, R.id.floating_line, R.id.floating_price_bubble, R.id.floating_time_bubble)
        val chart = sheet.chart()
        // Runs the pending layout so the chart has its width before touch positions are worked out
        // from it.
        advance(0)
        // 12 points across the chart's width: point i is drawn at x = i step.
        val step = chart.width / 11f
        val touch = { action: Int, x: Float -> chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100f, 0)) }
        // Maps each ASCII digit to the Persian digit at the same offset from Persian zero and
        // leaves every other character as it is.
        val persian = { text: String -> text.map { if (it.isDigit()) '۰' + (it - '0') else it }.joinToString("") }

        // 6.4 steps is nearest to point 6, so the dot covers x = 6 steps and the price bubble
        // shows that point's price in millions with three decimals.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 6.4f * step))
        advance(0)
        assertEquals(List(4) { View.VISIBLE }, ids.map { view(it).visibility })
        // The dot is placed before it was ever laid out; the layout pass that follows keeps it there.
        assertTrue(view(R.id.floating_dot).run { 6 * step in x..x + width })
        assertEquals(persian("7.510M"), sheet.text(R.id.floating_price_bubble))
        // 4.6 steps lies nearer to point 5 than to point 4, so the bubbles switch to that point's
        // price and HH:mm time.
        assertTrue(touch(MotionEvent.ACTION_MOVE, 4.6f * step))
        assertEquals(persian("7.490M"), sheet.text(R.id.floating_price_bubble))
        assertEquals(persian(SimpleDateFormat("HH:mm", Locale.US).format(Date(1765602000L * 1000))), sheet.text(R.id.floating_time_bubble))

        // Clearing the selection hides the dot, the line and both bubbles.
        chart.onChartValueSelectedListener.onNothingSelected()
        assertEquals(List(4) { View.GONE }, ids.map { view(it).visibility })
    }
}

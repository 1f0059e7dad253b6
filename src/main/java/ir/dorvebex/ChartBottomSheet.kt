/*
 * Shows a bottom sheet with one currency's header and a line chart of its price history for a 1d,
 * 7d or 30d range. newInstance stores the CurrencyItem in the arguments; onViewCreated reads it,
 * fills the header, configures the chart and calls loadHistoryData for currentRange.
 * loadHistoryData takes points from CacheManager or from ApiService.getHistory, thins them with
 * getDisplayPoints, draws them with displayChart and sets the high/low labels from the unthinned
 * list. Touching the chart calls onValueSelected, which places four overlay views in place of the
 * library's own highlight, and hideFloatingElements removes them whenever the data changes or the
 * selection clears. currentRange is shared state: the axis formatter and the time bubble read it
 * when they draw to pick their date format.
 */
package ir.dorvebex

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own chart selection listener, registered in setupChart, so all touch feedback is
 * handled in onValueSelected and onNothingSelected.
 */
class ChartBottomSheet : BottomSheetDialogFragment(), OnChartValueSelectedListener {

    private lateinit var currencyItem: CurrencyItem
    private lateinit var lineChart: LineChart
    /**
     * Overlay views are moved by pixel position in onValueSelected, and all four are hidden
     * together by hideFloatingElements.
     */
    private lateinit var floatingDot: View
    private lateinit var floatingLine: View
    private lateinit var floatingBubble: TextView
    private lateinit var floatingTimeBubble: TextView
    /**
     * Range key is sent to the API and used as the cache key, and the buttons only set 1d, 7d or
     * 30d. The axis formatter and the time bubble read it later, so it must change before
     * loadHistoryData runs.
     */
    var currentRange: String = "1d"
    /**
     * Whole-number pattern with US symbols, so 1234567.8 formats as 1,234,568 (rounded) whatever
     * the device locale is.
     */
    private val decimalFormat = DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sheet_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The item must already be in the arguments, as newInstance puts it there, because this
        // cast has no fallback.
        currencyItem = arguments?.getSerializable(ARG_ITEM) as CurrencyItem

        lineChart = view.findViewById(R.id.line_chart)
        floatingDot = view.findViewById(R.id.floating_dot)
        floatingLine = view.findViewById(R.id.floating_line)
        floatingBubble = view.findViewById(R.id.floating_price_bubble)
        floatingTimeBubble = view.findViewById(R.id.floating_time_bubble)

        val chartName = view.findViewById<TextView>(R.id.chart_name)
        val chartSymbol = view.findViewById<TextView>(R.id.chart_symbol)
        val chartPrice = view.findViewById<TextView>(R.id.chart_price)
        val chartChangeArrow = view.findViewById<TextView>(R.id.chart_change_arrow)
        val chartIcon = view.findViewById<ImageView>(R.id.chart_icon)
        val btn1d = view.findViewById<MaterialButton>(R.id.btn_1d)
        val btn7d = view.findViewById<MaterialButton>(R.id.btn_7d)
        val btn30d = view.findViewById<MaterialButton>(R.id.btn_30d)
        
        // Falls back to "en" when there is no context. Only "fa" picks the name field, and any
        // other language uses name_en.
        val currentLang = context?.let { CacheManager.getLanguage(it) } ?: "en"
        val displayName = if (currentLang == "fa") currencyItem.name else currencyItem.name_en
        
        chartName.text = displayName
        chartSymbol.text = currencyItem.symbol
        
        context?.let {
            chartName.typeface = FontUtils.getTypeface(it, "bold")
            chartSymbol.typeface = FontUtils.getTypeface(it, "regular")
            chartPrice.typeface = FontUtils.getTypeface(it, "semibold")
            chartChangeArrow.typeface = FontUtils.getTypeface(it, "bold")
            view.findViewById<TextView>(R.id.chart_high)?.typeface = FontUtils.getTypeface(it, "bold")
            view.findViewById<TextView>(R.id.chart_low)?.typeface = FontUtils.getTypeface(it, "bold")
            btn1d.typeface = FontUtils.getTypeface(it, "medium")
            btn7d.typeface = FontUtils.getTypeface(it, "medium")
            btn30d.typeface = FontUtils.getTypeface(it, "medium")
        }
        
        val priceStr = decimalFormat.format(currencyItem.price)
        // formatDynamicText is applied only when a context is available; otherwise the plain
        // US-formatted string is shown.
        chartPrice.text = context?.let { NumberUtils.formatDynamicText(it, priceStr) } ?: priceStr
        
        setupChangeIndicator(chartChangeArrow, currencyItem.change_percent)
        setupIcon(chartIcon, currencyItem.symbol)

        // setupChart must run before the first load so the listener, axis styling and no-data text
        // are in place when displayChart sets data.
        setupChart()
        loadHistoryData(currentRange)

        // 1d starts selected to match the initial value of currentRange.
        btn1d.isSelected = true
        
        // Each button ignores taps on the range already shown, so nothing is refetched. Otherwise
        // it updates currentRange first, marks only itself as selected and reloads.
        btn1d.setOnClickListener {
            if (currentRange != "1d") {
                currentRange = "1d"
                btn1d.isSelected = true; btn7d.isSelected = false; btn30d.isSelected = false
                loadHistoryData(currentRange)
            }
        }
        btn7d.setOnClickListener {
            if (currentRange != "7d") {
                currentRange = "7d"
                btn1d.isSelected = false; btn7d.isSelected = true; btn30d.isSelected = false
                loadHistoryData(currentRange)
            }
        }
        btn30d.setOnClickListener {
            if (currentRange != "30d") {
                currentRange = "30d"
                btn1d.isSelected = false; btn7d.isSelected = false; btn30d.isSelected = true
                loadHistoryData(currentRange)
            }
        }
    }

    private fun setupIcon(imageView: ImageView, symbol: String) {
        val context = requireContext()
        val drawableName = symbol.lowercase(Locale.ROOT)
        // Android resource names must be valid Java identifiers and "try" is a reserved word, so
        // that drawable uses the ic_ prefix.
        val finalDrawableName = if (drawableName == "try") "ic_try" else drawableName
        val resId = context.resources.getIdentifier(finalDrawableName, "drawable", context.packageName)

        // getIdentifier returns 0 when no drawable has that name, and the image view then keeps
        // whatever the layout gave it.
        if (resId != 0) {
            imageView.setImageResource(resId)
        }
    }

    private fun setupChangeIndicator(textView: TextView, change: Double) {
        val context = textView.context
        // Zero counts as a rise, so 0.0 gives a green up arrow. For example, -1.5 gives "↓ 1.5%"
        // in red.
        val color = if (change >= 0) "#4CAF50" else "#F44336"
        val arrow = if (change >= 0) "↑" else "↓"
        val fullText = "$arrow ${Math.abs(change)}%"
        
        textView.text = NumberUtils.formatDynamicText(context, fullText)
        textView.setTextColor(Color.parseColor(color))
    }

    /**
     * Holds the styling that stays the same for every load. Per-data settings such as label count,
     * formatter and axis bounds are applied in displayChart.
     */
    private fun setupChart() {
        lineChart.description.isEnabled = false
        lineChart.setTouchEnabled(true)
        lineChart.isDragEnabled = true
        // Dragging moves the highlight, so onValueSelected fires repeatedly and the overlay
        // follows the finger.
        lineChart.isHighlightPerDragEnabled = true 
        lineChart.setScaleEnabled(false)
        lineChart.setPinchZoom(false)
        lineChart.setDrawGridBackground(false)
        lineChart.setOnChartValueSelectedListener(this)

        val xAxis = lineChart.xAxis
        xAxis.isEnabled = true 
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.textColor = Color.parseColor("#888888")
        xAxis.textSize = 9f
        xAxis.typeface = FontUtils.getTypeface(lineChart.context, "regular")
        xAxis.setAvoidFirstLastClipping(true)

        val leftAxis = lineChart.axisLeft
        // The left axis is hidden but still sets the vertical range. spaceTop 35 leaves headroom
        // above the highest point, and displayChart's fill reads its axisMinimum.
        leftAxis.isEnabled = false
        leftAxis.spaceTop = 35f 
        leftAxis.typeface = FontUtils.getTypeface(lineChart.context, "regular")
        lineChart.axisRight.isEnabled = false
        lineChart.legend.isEnabled = false
        // Shown until displayChart sets data; the load callbacks replace it with their error
        // texts.
        lineChart.setNoDataText("Loading...")
        lineChart.setNoDataTextColor(Color.WHITE)
    }

    /**
     * One call may draw twice: once from the per-symbol cache and again when the network reply
     * arrives.
     */
    private fun loadHistoryData(range: String) {
        // The first source is the bulk chart map, keyed by symbol and then by range. Two or more
        // points are enough to draw, and then no network call is made.
        val cachedPrices = CacheManager.getAllCharts(requireContext())?.get(currencyItem.symbol)?.get(range)
        
        if (cachedPrices != null && cachedPrices.size >= 2) {
            val displayData = getDisplayPoints(cachedPrices, range)
            displayChart(displayData)
            updateHighLow(cachedPrices)
            return
        }

        // The second source is the per-symbol cache. Unlike the first, drawing from it does not
        // return, so the request below still runs and may redraw with its reply.
        val secondaryCache = CacheManager.getChartData(requireContext(), currencyItem.symbol, range)
        if (secondaryCache != null && secondaryCache.size >= 2) {
            val displayData = getDisplayPoints(secondaryCache, range)
            displayChart(displayData)
            updateHighLow(secondaryCache)
        }

        // The callback captures range, so a reply for an older range can be told apart from
        // currentRange.
        ApiService.create().getHistory(currencyItem.symbol, range).enqueue(object : Callback<List<HistoryPoint>> {
            override fun onResponse(call: Call<List<HistoryPoint>>, response: Response<List<HistoryPoint>>) {
                if (response.isSuccessful && response.body() != null) {
                    val rawData = response.body()!!
                    // The chart's context outlives the sheet, so an answer is cached even when the
                    // sheet was closed, or another range chosen, before it arrived; it is drawn
                    // only for the range still shown.
                    CacheManager.saveChartData(lineChart.context, currencyItem.symbol, range, rawData)
                    if (!isAdded || range != currentRange) return
                    val displayData = getDisplayPoints(rawData, range)
                    displayChart(displayData)
                    updateHighLow(rawData)
                } else if (secondaryCache == null && range == currentRange) {
                    lineChart.clear()
                    lineChart.setNoDataText(context?.getString(R.string.no_data_available) ?: "No data available")
                    lineChart.invalidate()
                    hideFloatingElements()
                }
            }
            override fun onFailure(call: Call<List<HistoryPoint>>, t: Throwable) {
                // This keeps a chart drawn from the symbol cache. A bulk cache that reaches here
                // has fewer than 2 points and drew nothing.
                if (secondaryCache == null && range == currentRange) {
                    lineChart.clear()
                    lineChart.setNoDataText(context?.getString(R.string.network_error) ?: "Network Error")
                    lineChart.invalidate()
                    hideFloatingElements()
                }
            }
        })
    }

    private fun getDisplayPoints(rawPoints: List<HistoryPoint>, range: String): List<HistoryPoint> {
        // For 1d with more than 200 points, every 40th index is kept plus the last one. With 250
        // points that is indexes 0, 40, …, 240 and 249, so 8 points. With 241 points the last
        // index is 240, which is added once, so 7 points remain.
        return if (range == "1d") {
            if (rawPoints.size > 200) {
                val sampled = ArrayList<HistoryPoint>()
                rawPoints.forEachIndexed { index, point ->
                    if (index % 40 == 0 || index == rawPoints.size - 1) {
                        sampled.add(point)
                    }
                }
                sampled
            } else {
                rawPoints
            }
        } else if (range == "7d" && rawPoints.size > 500) {
            calculateDailyAverages(rawPoints)
        } else {
            rawPoints
        }
    }

    private fun calculateDailyAverages(points: List<HistoryPoint>): List<HistoryPoint> {
        val daily = ArrayList<HistoryPoint>()
        // Groups 24 consecutive points regardless of their timestamps, and each group becomes one
        // point with the mean price and the timestamp of its last member. For example, 510 points
        // make 21 full groups and one group of 6, giving 22 points.
        points.chunked(24).forEach { chunk ->
            val avg = chunk.map { it.price }.average()
            daily.add(HistoryPoint(avg, chunk.last().timestamp))
        }
        return daily
    }

    /**
     * High and low come from the raw points, not the sampled ones, so extremes that sampling drops
     * are still shown. Values are truncated with toLong before formatting.
     */
    private fun updateHighLow(points: List<HistoryPoint>) {
        // An empty list leaves the previous high and low labels as they were.
        if (points.isEmpty()) return
        
        val context = requireContext()
        val highValue = points.maxByOrNull { it.price }?.price ?: 0.0
        val lowValue = points.minByOrNull { it.price }?.price ?: 0.0
        
        val highLabel = context.getString(R.string.high_label)
        val lowLabel = context.getString(R.string.low_label)
        
        val highTextRaw = "$highLabel ${decimalFormat.format(highValue.toLong())}"
        val lowTextRaw = "$lowLabel ${decimalFormat.format(lowValue.toLong())}"
        
        view?.findViewById<TextView>(R.id.chart_high)?.text = NumberUtils.formatDynamicText(context, highTextRaw)
        view?.findViewById<TextView>(R.id.chart_low)?.text = NumberUtils.formatDynamicText(context, lowTextRaw)
    }

    private fun displayChart(points: List<HistoryPoint>) {
        // Fewer than two points leave the previous chart and overlay untouched.
        if (points.size < 2) return

        // x is the list index, not time, so points are evenly spaced whatever their timestamps
        // are. The HistoryPoint rides along as entry data for onValueSelected.
        val entries = points.mapIndexed { index, point -> Entry(index.toFloat(), point.price.toFloat(), point) }

        val xAxis = lineChart.xAxis
        // At most 5 labels, forced to spread evenly over the range; 3 entries give 3 labels.
        val labelCount = if (entries.size > 5) 5 else entries.size
        xAxis.setLabelCount(labelCount, true)
        xAxis.granularity = 1f
        
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Forced label positions can fall between indices, so the value is truncated and
                // clamped into the list.
                val index = value.toInt().coerceIn(0, points.size - 1)
                // Timestamps are in seconds. Calendar and SimpleDateFormat both use the device's
                // default time zone.
                val timestamp = points[index].timestamp * 1000L
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = timestamp
                
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH) + 1
                val day = calendar.get(Calendar.DAY_OF_MONTH)

                // 1d shows clock time, 30d shows month/day from getShamsiDate, and any other range
                // shows only the day.
                val rawText = when (currentRange) {
                    "1d" -> SimpleDateFormat("HH:mm", Locale.US).format(Date(timestamp))
                    "30d" -> {
                        val shamsi = getShamsiDate(year, month, day)
                        String.format(Locale.US, "%02d/%02d", shamsi[1], shamsi[2])
                    }
                    else -> {
                        val shamsi = getShamsiDate(year, month, day)
                        String.format(Locale.US, "%02d", shamsi[2])
                    }
                }
                
                return context?.let { NumberUtils.formatDynamicText(it, rawText) } ?: rawText
            }
        }

        // Line colour follows the item's overall change_percent, not the direction within the
        // loaded range.
        val colorStr = if (currencyItem.change_percent >= 0) "#4CAF50" else "#F44336"
        val lineColor = Color.parseColor(colorStr)
        
        val firstPrice = points.firstOrNull()?.price ?: 0.0
        val allPricesEqual = points.all { it.price == firstPrice }
        
        val leftAxis = lineChart.axisLeft
        // A flat series would give the axis a zero range, so bounds are set around the value.
        // 50000 gets ±500 (49500..50500), 20 gets ±1 because 0.2 is raised to 1, and 0 gets ±1.
        if (allPricesEqual) {
            val padding = if (firstPrice != 0.0) (firstPrice.toFloat() * 0.01f).coerceAtLeast(1f) else 1f
            leftAxis.axisMinimum = firstPrice.toFloat() - padding
            leftAxis.axisMaximum = firstPrice.toFloat() + padding
        } else {
            // Bounds left over from an earlier flat series must be cleared, or they would stay
            // fixed for the new data.
            leftAxis.resetAxisMinimum()
            leftAxis.resetAxisMaximum()
            leftAxis.spaceTop = 35f 
        }

        val dataSet = LineDataSet(entries, "").apply {
            mode = LineDataSet.Mode.CUBIC_BEZIER
            cubicIntensity = 0.2f
            color = lineColor
            lineWidth = 3f
            setDrawCircles(false)
            setDrawValues(false)
            setDrawFilled(true)
            
            fillDrawable = if (currencyItem.change_percent >= 0) {
                ContextCompat.getDrawable(requireContext(), R.drawable.chart_gradient_positive)
            } else {
                ContextCompat.getDrawable(requireContext(), R.drawable.chart_gradient_negative)
            }
            fillAlpha = 255
            
            // The fill reaches down to the axis minimum, the bottom of the plot, rather than to
            // zero.
            fillFormatter = IFillFormatter { _, _ ->
                lineChart.axisLeft.axisMinimum
            }

            // The library's own highlight lines are hidden, and the overlay views from
            // onValueSelected take their place.
            highLightColor = 0
            setDrawHorizontalHighlightIndicator(false)
            setDrawVerticalHighlightIndicator(false)
        }

        lineChart.data = LineData(dataSet)
        lineChart.invalidate()
        lineChart.animateX(800)
        
        // Any overlay from the previous data would now mark a wrong position, so it is removed.
        hideFloatingElements()
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        if (e == null || h == null) return
        // Entries built by displayChart carry their HistoryPoint; any other entry is ignored.
        val point = e.data as? HistoryPoint ?: return
        
        val colorStr = if (currencyItem.change_percent >= 0) "#4CAF50" else "#F44336"
        val highlightColor = Color.parseColor(colorStr)

        floatingDot.visibility = View.VISIBLE
        // h.xPx and h.yPx are the pixel coordinates of the highlighted point, and the dot is
        // centred on them.
        floatingDot.x = h.xPx - (floatingDot.width / 2)
        floatingDot.y = h.yPx - (floatingDot.height / 2)
        (floatingDot.background as? GradientDrawable)?.setColor(highlightColor)

        floatingLine.visibility = View.VISIBLE
        floatingLine.x = h.xPx - (floatingLine.width / 2)
        floatingLine.y = h.yPx
        val lp = floatingLine.layoutParams
        // The line runs from the point down to the chart's bottom edge, so its height is the chart
        // height minus yPx.
        lp.height = (lineChart.height - h.yPx).toInt()
        floatingLine.layoutParams = lp
        floatingLine.setBackgroundColor(highlightColor)
        floatingLine.alpha = 0.4f

        floatingBubble.visibility = View.VISIBLE
        
        // The price is truncated to a whole number before formatting.
        floatingBubble.text = formatPriceWithSmallMillions(point.price.toLong())
        
        floatingBubble.background.setTint(highlightColor)
        // Placed after a layout pass because the bubble's size changes with the new text. It is
        // centred on the point, clamped to between 0 and the chart width minus the bubble width,
        // and lifted 20px above the point.
        floatingBubble.post {
            var bubbleX = h.xPx - (floatingBubble.width / 2)
            val chartWidth = lineChart.width.toFloat()
            if (bubbleX < 0) bubbleX = 0f
            if (bubbleX + floatingBubble.width > chartWidth) bubbleX = chartWidth - floatingBubble.width
            floatingBubble.x = bubbleX
            floatingBubble.y = h.yPx - floatingBubble.height - 20f
        }

        floatingTimeBubble.visibility = View.VISIBLE
        val timestamp = point.timestamp * 1000L
        // 7d and 30d both show month/day here, while the axis shows only the day for 7d. Any other
        // range gives an empty bubble.
        val rawTimeStr = when (currentRange) {
            "1d" -> SimpleDateFormat("HH:mm", Locale.US).format(Date(timestamp))
            "7d", "30d" -> {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = timestamp
                val shamsi = getShamsiDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
                String.format(Locale.US, "%02d/%02d", shamsi[1], shamsi[2])
            }
            else -> ""
        }
        
        floatingTimeBubble.text = NumberUtils.formatDynamicText(requireContext(), rawTimeStr)
        
        val grayColor = ContextCompat.getColor(requireContext(), R.color.stroke_color)
        floatingTimeBubble.background.setTint(grayColor)
        
        // Uses the same horizontal clamping as the price bubble, but is pinned to the bottom edge
        // of the chart.
        floatingTimeBubble.post {
            var timeBubbleX = h.xPx - (floatingTimeBubble.width / 2)
            val chartWidth = lineChart.width.toFloat()
            if (timeBubbleX < 0) timeBubbleX = 0f
            if (timeBubbleX + floatingTimeBubble.width > chartWidth) timeBubbleX = chartWidth - floatingTimeBubble.width
            
            floatingTimeBubble.x = timeBubbleX
            floatingTimeBubble.y = lineChart.height.toFloat() - floatingTimeBubble.height
        }
    }

    override fun onNothingSelected() {
        hideFloatingElements()
    }

    private fun hideFloatingElements() {
        floatingDot.visibility = View.GONE
        floatingLine.visibility = View.GONE
        floatingBubble.visibility = View.GONE
        floatingTimeBubble.visibility = View.GONE
    }

    /**
     * Turns a year, a month (1–12) and a day into the Shamsi date as [year, month, day]; a month
     * outside 1..12 throws on the table lookup. The last steps give months 1–6 31 days each and
     * later months 30 days. For example, a remaining day number of 200 (not below 186) gives month
     * 7 + 14/30 = 7 and day 1 + 14 = 15.
     */
    fun getShamsiDate(gy: Int, gm: Int, gd: Int): IntArray {
        val g_d_m = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val gy2 = if (gm > 2) gy + 1 else gy
        var jDayNumber = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + g_d_m[gm - 1]
        var jY = -1595 + 33 * (jDayNumber / 12053)
        jDayNumber %= 12053
        jY += 4 * (jDayNumber / 1461)
        jDayNumber %= 1461
        // Past the first 366 days of the block, the remainder is split into further 365-day years,
        // so jDayNumber ends as a 0-based day of the year.
        if (jDayNumber > 365) {
            jY += ((jDayNumber - 1) / 365)
            jDayNumber = (jDayNumber - 1) % 365
        }
        val jM = if (jDayNumber < 186) 1 + (jDayNumber / 31) else 7 + ((jDayNumber - 186) / 30)
        val jD = 1 + if (jDayNumber < 186) (jDayNumber % 31) else ((jDayNumber - 186) % 30)
        return intArrayOf(jY, jM, jD)
    }

    private fun formatPriceWithSmallMillions(price: Long): SpannableString {
        val context = requireContext()
        // Values of a million or more show as millions with three decimals, so 1,234,567 becomes
        // 1.234567 and then "1.235M". 950,000 stays "950,000".
        return if (price >= 1_000_000) {
            val formatSymbols = DecimalFormatSymbols.getInstance(Locale.US)
            val millions = price / 1_000_000.0
            val mText = DecimalFormat("#,###.000", formatSymbols).format(millions) + "M"
            
            // Span indexes are taken from the formatted text, not mText, because that text is what
            // the bubble displays.
            val fullText = NumberUtils.formatDynamicText(context, mText)
            val result = SpannableString(fullText)
            
            // تغییر سایز آخرین حرف (M)
            result.setSpan(RelativeSizeSpan(0.6f), fullText.length - 1, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            result
        } else {
            val pText = decimalFormat.format(price)
            val formattedStr = NumberUtils.formatDynamicText(context, pText)
            SpannableString(formattedStr)
        }
    }

    companion object {
        private const val ARG_ITEM = "arg_item"
        /**
         * Supplies ARG_ITEM, which onViewCreated requires. putSerializable only accepts
         * CurrencyItem because it is Serializable.
         */
        fun newInstance(item: CurrencyItem): ChartBottomSheet {
            val fragment = ChartBottomSheet()
            val args = Bundle()
            args.putSerializable(ARG_ITEM, item)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Supplies the rows of one widget's collection view. onDataSetChanged loads the symbols chosen for
 * this widget id from WidgetPrefs and keeps the matching cached items. getViewAt then turns each
 * item into a RemoteViews row whose layout follows the stored language and theme, with name, price
 * and change drawn as bitmaps through WidgetUtils. The preference key must match the one
 * WidgetConfigActivity writes.
 */
package ir.dorvebex

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.graphics.toColorInt
import kotlin.math.abs

class WidgetRemoteViewsFactory(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Defaults to 0 when the intent carries no id, which then reads the key widget_0.
     */
    private var appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
    private var dataList: MutableList<CurrencyItem> = mutableListOf()

    override fun onCreate() {}

    override fun onDataSetChanged() {
        try {
            val prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE)
            val selectedSymbols = prefs.getStringSet("widget_$appWidgetId", null) ?: emptySet()
            val allData = CacheManager.getMainData(context) ?: emptyList()

            // Items keep the cache's order, not the order they were ticked, and a chosen symbol
            // missing from the cache is dropped; any failure leaves the list empty, so the widget
            // shows no rows.
            dataList = allData.filter { selectedSymbols.contains(it.symbol) }.toMutableList()
        } catch (e: Exception) {
            dataList = mutableListOf()
        }
    }

    override fun onDestroy() { dataList.clear() }
    override fun getCount(): Int = dataList.size

    override fun getViewAt(position: Int): RemoteViews {
        // Dark mode here needs the stored theme to equal THEME_DARK, the same value the config
        // screen treats as night.
        val isDarkTheme = CacheManager.getThemeMode(context) == CacheManager.THEME_DARK
        val isPersian = CacheManager.getLanguage(context) == "fa"

        // Four layouts, one per language and theme pair, matching getViewTypeCount.
        val layoutRes = when {
            isPersian && isDarkTheme -> R.layout.widget_item_list_dark_fa
            isPersian -> R.layout.widget_item_list_fa
            isDarkTheme -> R.layout.widget_item_list_dark
            else -> R.layout.widget_item_list
        }

        val views = RemoteViews(context.packageName, layoutRes)

        // A position outside the current list returns the bare layout rather than throwing.
        if (position !in 0 until dataList.size) return views

        try {
            val item = dataList[position]
            val mainTextColor = if (isDarkTheme) "#D1D4DC".toColorInt() else "#131722".toColorInt()
            // A zero change counts as a rise, shown green with an up arrow; the text uses the
            // absolute value, e.g. -1.25 becomes ↓ 1.25% before formatting.
            val changeColor = if (item.change_percent >= 0) "#4CAF50".toColorInt() else "#F44336".toColorInt()
            val arrow = if (item.change_percent >= 0) "↑" else "↓"
            val absValue = abs(item.change_percent)

            val nameStr = if (isPersian) WidgetUtils.formatPersianName(item.name, item.symbol) else WidgetUtils.formatSymbol(item.symbol)
            val priceStr = WidgetUtils.formatPrice(context, item.price)

            val rawChangeStr = "$arrow $absValue%"
            val formattedChangeStr = NumberUtils.formatDynamicText(context, rawChangeStr)

            val symbolSize = if (isPersian) 14f else 15f
            val priceSize = if (isPersian) 18f else 16f
            val changeSize = if (isPersian) 13f else 11f

            views.setImageViewBitmap(R.id.img_item_symbol, WidgetUtils.textToBitmap(context, nameStr, symbolSize, mainTextColor, "semibold"))
            views.setImageViewBitmap(R.id.img_item_price, WidgetUtils.textToBitmap(context, priceStr, priceSize, mainTextColor, "semibold"))
            views.setImageViewBitmap(R.id.img_item_change, WidgetUtils.textToBitmap(context, formattedChangeStr, changeSize, changeColor, "bold"))

            val safeSymbol = item.symbol.lowercase()
            val cleanSymbol = if (safeSymbol == "try") "ic_try" else safeSymbol
            val resId = context.resources.getIdentifier(cleanSymbol, "drawable", context.packageName)
            views.setImageViewResource(R.id.item_icon, if (resId != 0) resId else android.R.drawable.ic_menu_help)

            // An empty fill-in intent makes the row clickable without adding extras of its own.
            val fillInIntent = Intent()
            views.setOnClickFillInIntent(R.id.item_root, fillInIntent)

        } catch (e: Exception) {
            Log.e("WidgetService", "Error in getViewAt", e)
        }
        return views
    }

    /**
     * Returning null makes the host use its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null
    override fun getViewTypeCount(): Int = 4
    override fun getItemId(position: Int): Long = position.toLong()
    override fun hasStableIds(): Boolean = true
}

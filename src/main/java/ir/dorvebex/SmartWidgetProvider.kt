/*
 * Keeps home-screen widgets showing cached price items and refreshes that cache from the network.
 * A system update broadcast first redraws every widget from cache, then fetches prices on an IO
 * coroutine, saves them through CacheManager, and redraws again; goAsync keeps the receiver alive
 * until that second redraw is done. fetchDataInBackground runs the same fetch but ends by sending
 * the data-updated broadcast, which only redraws. updateWidget reads each widget's chosen symbols,
 * picks a single-item, list, prompt or loading layout from how many cached items match, and sets
 * where a tap leads.
 */
package ir.dorvebex

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SmartWidgetProvider : AppWidgetProvider() {

    /**
     * Widgets are drawn from cache straight away; the fetch runs afterwards and, whether it
     * succeeds or fails, ends in the data-updated broadcast that redraws them.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
        fetchDataInBackground(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Both actions are handled here without calling super, so they share one redraw path; any
        // other action falls through to AppWidgetProvider.
        if (action == AppWidgetManager.ACTION_APPWIDGET_UPDATE || action == "ir.dorvebex.ACTION_DATA_UPDATED") {
            // goAsync lets the coroutine below outlive this method; the pending result must be
            // finished once, which the finally block ensures even if the fetch throws.
            val pendingResult = goAsync()
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val thisWidget = ComponentName(context, SmartWidgetProvider::class.java)
            val appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)

            // Initial update from cache so we don't show spinner if we have cache
            for (id in appWidgetIds) updateWidget(context, appWidgetManager, id)

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Only the system update fetches. The data-updated broadcast, which
                    // fetchDataInBackground itself sends, just redraws, so a fetch never starts
                    // another fetch.
                    if (action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
                        try {
                            val response = ApiService.create().getPrices().execute()
                            if (response.isSuccessful && response.body() != null) {
                                val body = response.body()!!
                                val list = mutableListOf<CurrencyItem>()
                                // Gold items go in before currency items, so the cached list keeps
                                // that order; a missing data section adds nothing, and an empty
                                // list is still saved.
                                body.data?.gold?.let { list.addAll(it) }
                                body.data?.currency?.let { list.addAll(it) }
                                CacheManager.saveMainData(context, list, body.createdAtShamsi)
                            }
                        } catch (e: Exception) {
                            // A failed request or parse is only logged; the widgets then redraw
                            // from whatever cache already exists.
                            Log.e("SmartWidget", "Background update failed", e)
                        }
                    }
                } finally {
                    // Redraw and finish run on the main thread, and finish comes last so the
                    // receiver is held until the new views are pushed.
                    withContext(Dispatchers.Main) {
                        for (id in appWidgetIds) updateWidget(context, appWidgetManager, id)
                        pendingResult.finish()
                    }
                }
            }
        } else {
            super.onReceive(context, intent)
        }
    }

    companion object {
        fun notifyDataChanged(context: Context) {
            // The explicit component targets this provider, so onReceive takes its custom-action
            // branch.
            val intent = Intent(context, SmartWidgetProvider::class.java)
            intent.action = "ir.dorvebex.ACTION_DATA_UPDATED"
            context.sendBroadcast(intent)
        }

        private fun fetchDataInBackground(context: Context) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiService.create().getPrices().execute()
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()!!
                        val list = mutableListOf<CurrencyItem>()
                        body.data?.gold?.let { list.addAll(it) }
                        body.data?.currency?.let { list.addAll(it) }
                        CacheManager.saveMainData(context, list, body.createdAtShamsi)
                    }
                } catch (e: Exception) {
                    Log.e("SmartWidget", "Background fetch failed, will use cache", e)
                } finally {
                    withContext(Dispatchers.Main) {
                        // Sent from finally so widgets leave the loading state even when the
                        // request fails, as long as a cache exists.
                        notifyDataChanged(context)
                    }
                }
            }
        }

        fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            val prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE)
            // Selections are stored per widget under widget_<id>; a missing entry becomes an empty
            // set, which leads to the prompt or loading layout and makes taps open
            // WidgetConfigActivity.
            val selectedSymbols = prefs.getStringSet("widget_$appWidgetId", null) ?: emptySet()
            val allData = CacheManager.getMainData(context) ?: emptyList()

            val filteredData = allData.filter { selectedSymbols.contains(it.symbol) }

            // Example: selections {USD} with USD cached give the single layout; {USD, EUR} both
            // cached give the list; {XYZ} with nothing matching falls to else and shows the
            // reconfigure text without a spinner; an empty cache always shows the loading text
            // with the spinner.
            val views = when {
                filteredData.size == 1 -> createSingleItemLayout(context, filteredData[0])
                filteredData.size > 1 -> createListLayout(context, appWidgetId)
                allData.isNotEmpty() && selectedSymbols.isEmpty() -> {
                    // Data is available but no items are selected for this widget
                    RemoteViews(context.packageName, R.layout.widget_style_loading).apply {
                        setTextViewText(R.id.widget_error_text, LocaleHelper.getString(context, R.string.widget_select_items))
                        setViewVisibility(R.id.widget_error_text, View.VISIBLE)
                        setViewVisibility(R.id.widget_progress, View.GONE)
                    }
                }
                else -> {
                    RemoteViews(context.packageName, R.layout.widget_style_loading).apply {
                        val msg = if (allData.isEmpty()) LocaleHelper.getString(context, R.string.widget_loading_data) 
                                  else LocaleHelper.getString(context, R.string.widget_reconfigure)
                        setTextViewText(R.id.widget_error_text, msg)
                        setViewVisibility(R.id.widget_error_text, View.VISIBLE)
                        setViewVisibility(R.id.widget_progress, if (allData.isEmpty()) View.VISIBLE else View.GONE)
                    }
                }
            }

            val clickIntent = if (selectedSymbols.isEmpty()) {
                Intent(context, WidgetConfigActivity::class.java).apply {
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                }
            } else {
                Intent(context, MainActivity::class.java)
            }
            // Using appWidgetId as the request code keeps one PendingIntent per widget; with a
            // shared code, FLAG_UPDATE_CURRENT would overwrite the widget id extra held by another
            // widget's intent.
            val pendingIntent = PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)

            appWidgetManager.updateAppWidget(appWidgetId, views)
            // List rows come from WidgetRemoteViewsService, so its adapter is told to reload after
            // the frame is updated.
            if (filteredData.size > 1) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_listview)
            }
        }

        private fun createSingleItemLayout(context: Context, item: CurrencyItem): RemoteViews {
            val lang = CacheManager.getLanguage(context)
            // Any language other than fa uses the default layout.
            val layoutId = if (lang == "fa") R.layout.widget_style_single_fa else R.layout.widget_style_single
            
            return RemoteViews(context.packageName, layoutId).apply {
                val themeMode = CacheManager.getThemeMode(context)
                // Only THEME_DARK counts as dark; any other value uses the light background and
                // colours.
                val isDark = themeMode == CacheManager.THEME_DARK
                val backgroundRes = if (isDark) R.drawable.widget_background_dark else R.drawable.widget_background_light
                setInt(R.id.widget_root, "setBackgroundResource", backgroundRes)

                val textColor = if (isDark) Color.parseColor("#D1D4DC") else Color.parseColor("#131722")
                val secondaryColor = if (isDark) Color.parseColor("#999999") else Color.parseColor("#86868B")
                // A change of exactly zero counts as a rise, so it shows green with an up arrow.
                val changeColor = if (item.change_percent >= 0) Color.parseColor("#4CAF50") else Color.parseColor("#F44336")

                val displayName = if (lang == "fa") WidgetUtils.formatPersianName(item.name, item.symbol) else item.name_en

                setImageViewBitmap(R.id.img_item_name, WidgetUtils.textToBitmap(context, displayName, 12f, textColor, "bold"))
                setImageViewBitmap(R.id.img_item_symbol, WidgetUtils.textToBitmap(context, WidgetUtils.formatSymbol(item.symbol), 10f, secondaryColor, "regular"))
                
                val arrow = if (item.change_percent >= 0) "↑" else "↓"
                // abs keeps the sign out of the number because the arrow already shows direction:
                // -1.5 gives ↓ 1.5%.
                val changeText = NumberUtils.formatDynamicText(context, "$arrow ${abs(item.change_percent)}%")
                setImageViewBitmap(R.id.img_item_change, WidgetUtils.textToBitmap(context, changeText, 13f, changeColor, "bold"))
                
                setImageViewBitmap(R.id.img_item_price, WidgetUtils.textToBitmap(context, WidgetUtils.formatPrice(context, item.price), 26f, textColor, "semibold"))

                val symbolKey = item.symbol.lowercase(Locale.ROOT)
                // Drawables are looked up by the lowercased symbol; try cannot be a resource name
                // since it is a Java keyword, hence ic_try.
                val iconName = if (symbolKey == "try") "ic_try" else symbolKey
                val iconId = context.resources.getIdentifier(iconName, "drawable", context.packageName)
                // getIdentifier returns 0 when no drawable has that name, so unknown symbols get
                // the platform help icon.
                if (iconId != 0) {
                    setImageViewResource(R.id.item_icon, iconId)
                } else {
                    setImageViewResource(R.id.item_icon, android.R.drawable.ic_menu_help)
                }
            }
        }

        private fun createListLayout(context: Context, appWidgetId: Int): RemoteViews {
            val lang = CacheManager.getLanguage(context)
            val layoutId = if (lang == "fa") R.layout.widget_style_list_fa else R.layout.widget_style_list

            return RemoteViews(context.packageName, layoutId).apply {
                val themeMode = CacheManager.getThemeMode(context)
                val isDark = themeMode == CacheManager.THEME_DARK
                val backgroundRes = if (isDark) R.drawable.widget_background_dark else R.drawable.widget_background_light
                setInt(R.id.widget_root, "setBackgroundResource", backgroundRes)

                val intent = Intent(context, WidgetRemoteViewsService::class.java).apply {
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    // Intents that differ only in extras compare equal, so the Uri carries widget
                    // id, theme and language; a changed Uri makes the host bind a fresh adapter
                    // after a theme or language change.
                    data = Uri.parse("content://ir.dorvebex/widget_service/$appWidgetId/$themeMode/$lang")
                }
                setRemoteAdapter(R.id.widget_listview, intent)
                
                val openIntent = Intent(context, MainActivity::class.java)
                val openPendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                // Rows open MainActivity through this template merged with any fill-in intent the
                // adapter sets on a row; request code 0 is shared because the intent carries no
                // widget-specific extras.
                setPendingIntentTemplate(R.id.widget_listview, openPendingIntent)
            }
        }
    }
}

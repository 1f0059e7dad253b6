/*
 * Tests the home-screen widget: the configuration activity saves each widget's chosen symbols, and
 * SmartWidgetProvider.updateWidget picks a layout from the selection and the cached prices. That
 * layout is loading, single-item, list, reconfigure or select-items. List rows are served through
 * WidgetRemoteViewsService, and the tests also cover refresh broadcasts and the pin flow.
 * Selections live in the WidgetPrefs file under widget_ plus the widget id, and cached prices are
 * written through CacheManager before widgets are drawn. Robolectric's AppWidgetManager shadow
 * acts as the launcher that binds ids and keeps the drawn views.
 */
package ir.dorvebex

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WidgetTest : AppTest() {
    private val manager get() = AppWidgetManager.getInstance(app)
    private val widgetPrefs get() = app.getSharedPreferences("WidgetPrefs", 0)

    /**
     * Test items reuse the symbol for every name field, and cache gives them prices of 1000, 2000
     * and so on in order.
     */
    private fun item(symbol: String, price: Int) = CurrencyItem(symbol, symbol, symbol, price, 1.5, "", "", "")
    private fun cache(vararg symbols: String) =
        CacheManager.saveMainData(app, symbols.mapIndexed { i, s -> item(s, 1000 * (i + 1)) }, "1405/01/01")

    /**
     * Ids grow from 101, so each widget in a test is new to the shadow manager.
     */
    private var lastId = 100

    /** A widget placed by the launcher, drawn by SmartWidgetProvider.updateWidget. */
    private fun newWidget(vararg selected: String): Int {
        val id = ++lastId
        shadowOf(manager).bindAppWidgetId(id, ComponentName(app, SmartWidgetProvider::class.java))
        // An empty selection writes nothing, which leaves the widget unconfigured.
        if (selected.isNotEmpty()) widgetPrefs.edit().putStringSet("widget_$id", selected.toSet()).commit()
        SmartWidgetProvider.updateWidget(app, manager, id)
        return id
    }

    private fun view(id: Int) = shadowOf(manager).getViewFor(id)
    private fun message(id: Int) = view(id).findViewById<TextView>(R.id.widget_error_text).text.toString()
    private fun shown(id: Int, view: Int) = view(id).findViewById<View>(view)?.visibility == View.VISIBLE

    @Test
    fun configurationListsItemsAndSavesSelection() {
        // Of the four cached symbols, the configuration lists three and leaves out IR_GOLD_MELTED.
        cache("IR_GOLD_18K", "IR_GOLD_MELTED", "USD", "EUR")
        val id = newWidget()
        val intent = Intent(app, WidgetConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val activity = launch(WidgetConfigActivity::class.java, intent).get()
        // Robolectric keeps one widget host per context; the activity's must know the widget too.
        val launcher = shadowOf(AppWidgetManager.getInstance(activity))
        launcher.bindAppWidgetId(id, ComponentName(app, SmartWidgetProvider::class.java))
        val list = activity.findViewById<RecyclerView>(R.id.config_recycler_view)
        idleUntil("rows") { list.findViewHolderForAdapterPosition(2) != null }
        val names = (0 until list.adapter!!.itemCount).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView)[0] }
        assertEquals(listOf("IR_GOLD_18K", "USD", "EUR"), names)

        // Tapping rows 0 and 2 selects gold and EUR. Saving stores them, redraws the widget with
        // its list view, and finishes with RESULT_OK carrying the widget id.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        activity.findViewById<View>(R.id.btn_save_config).performClick()

        assertEquals(setOf("IR_GOLD_18K", "EUR"), widgetPrefs.getStringSet("widget_$id", null))
        assertNotNull(launcher.getViewFor(id).findViewById<ListView>(R.id.widget_listview))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

        // Started with no widget id, the activity finishes at once with RESULT_CANCELED.
        val withoutId = launch(WidgetConfigActivity::class.java).get()
        assertTrue(withoutId.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(withoutId).resultCode)
    }

    @Test
    fun widgetLayoutFollowsSelectionAndCache() {
        // With nothing cached, the widget shows the loading text and progress.
        val loading = newWidget("USD")
        assertEquals(str(R.string.widget_loading_data), message(loading))
        assertTrue(shown(loading, R.id.widget_progress))

        cache("IR_GOLD_18K", "USD", "EUR")
        // One selected item is drawn as images in a left-to-right layout.
        val single = newWidget("USD")
        listOf(R.id.img_item_name, R.id.img_item_symbol, R.id.img_item_change, R.id.img_item_price)
            .forEach { assertNotNull(view(single).findViewById<ImageView>(it).drawable) }
        assertEquals(View.LAYOUT_DIRECTION_LTR, view(single).rawLayoutDirection)

        val list = newWidget("USD", "EUR")
        // Two items use a list view whose remote adapter is bound to WidgetRemoteViewsService, as
        // read from its private mIntent field.
        val adapter = view(list).findViewById<ListView>(R.id.widget_listview).adapter
        val bound = adapter.javaClass.getDeclaredField("mIntent").apply { isAccessible = true }.get(adapter) as Intent
        assertEquals(ComponentName(app, WidgetRemoteViewsService::class.java), bound.component)

        // A symbol missing from the cache asks for reconfiguration and shows no progress.
        val stale = newWidget("GBP")
        assertEquals(str(R.string.widget_reconfigure), message(stale))
        assertTrue(!shown(stale, R.id.widget_progress))

        val unselected = newWidget()
        assertEquals(str(R.string.widget_select_items), message(unselected))
        // A widget with no selection asks for items, and tapping it opens the configuration for
        // that widget id.
        view(unselected).performClick()
        val configure = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, WidgetConfigActivity::class.java), configure.component)
        assertEquals(unselected, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

        // Once the language is set to fa, a redraw lays the widget out right to left.
        CacheManager.saveLanguage(app, "fa")
        SmartWidgetProvider.updateWidget(app, manager, single)
        assertEquals(View.LAYOUT_DIRECTION_RTL, view(single).rawLayoutDirection)
    }

    @Test
    fun listRowsFollowCacheOrderThemeAndLanguage() {
        cache("IR_GOLD_18K", "USD", "EUR")
        val id = newWidget("EUR", "IR_GOLD_18K")
        val intent = Intent(app, WidgetRemoteViewsService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val service = Robolectric.buildService(WidgetRemoteViewsService::class.java).create().get()
        // The factory is created and loaded by hand before its rows are read.
        val factory = service.onGetViewFactory(intent).apply { onCreate(); onDataSetChanged() }

        assertEquals(2, factory.count)
        @Suppress("UNCHECKED_CAST")
        val rows = factory.javaClass.getDeclaredField("dataList").apply { isAccessible = true }.get(factory) as List<CurrencyItem>
        // Rows follow the cache order, not the order of the selection. getViewAt reads theme and
        // language on each call, so the layout changes without a reload.
        assertEquals(listOf("IR_GOLD_18K", "EUR"), rows.map { it.symbol })
        assertEquals(R.layout.widget_item_list, factory.getViewAt(0).layoutId)
        CacheManager.saveThemeMode(app, 2)
        assertEquals(R.layout.widget_item_list_dark, factory.getViewAt(0).layoutId)
        CacheManager.saveLanguage(app, "fa")
        assertEquals(R.layout.widget_item_list_dark_fa, factory.getViewAt(1).layoutId)
        CacheManager.saveThemeMode(app, 1)
        assertEquals(R.layout.widget_item_list_fa, factory.getViewAt(1).layoutId)
    }

    @Test
    fun updateBroadcastFetchesWhileDataUpdatedOnlyRedraws() {
        val id = newWidget("USD")
        // The update broadcast fetches prices with one request, then draws the cached USD.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, SmartWidgetProvider::class.java))
        idleUntil("fetched") { CacheManager.getMainData(app) != null && shown(id, R.id.img_item_price) }
        assertEquals(1, requests("cache_gold_currency.json"))

        val eur = newWidget()
        widgetPrefs.edit().putStringSet("widget_$eur", setOf("EUR")).commit()
        // notifyDataChanged redraws the widgets from the cache without fetching. The sleep and
        // looper run let any stray request land before the count is checked.
        SmartWidgetProvider.notifyDataChanged(app)
        idleUntil("redrawn") { view(eur).findViewById<View>(R.id.img_item_price) != null }
        Thread.sleep(200)
        advance(0)
        assertEquals(1, requests("cache_gold_currency.json"))
    }

    @Test
    fun pinFlowOpensConfigurationForTheNewWidget() {
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
        // Marking the info sheet as shown keeps MainActivity from opening its own, so the sheet
        // added here is the only one.
        CacheManager.setWidgetInfoShown(app)
        val activity = launchMain().get()
        activity.supportFragmentManager.beginTransaction().add(WidgetInfoBottomSheet(), "info").commitNow()
        val sheet = activity.supportFragmentManager.findFragmentByTag("info") as WidgetInfoBottomSheet
        // With pinning supported the pin section is visible, and pinning starts the configuration
        // for a new, nonzero widget id.
        assertTrue(sheet.requireView().findViewById<View>(R.id.pin_widget_container).visibility == View.VISIBLE)
        sheet.requireView().findViewById<View>(R.id.btn_pin_widget).performClick()
        advance(0)

        val configure = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, WidgetConfigActivity::class.java), configure.component)
        assertTrue(configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) != 0)

        // The pin callback receiver then shows the pinned toast.
        PinWidgetReceiver().onReceive(app, Intent())
        advance(0)
        assertEquals(str(R.string.widget_pinned_toast), ShadowToast.getTextOfLatestToast())
    }
}

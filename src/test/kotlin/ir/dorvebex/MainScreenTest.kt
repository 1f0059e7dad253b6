/*
 * Drives MainActivity's price list against the local rates server. The first fetch builds the
 * sectioned rows and caches them, and a cached list shows when the network is off. Pull-to-refresh
 * is throttled to once per 30 seconds and flags changed prices, and the one-minute auto refresh
 * runs only while the activity is resumed. Tests count requests for the server's price file to
 * tell whether a fetch happened.
 */
package ir.dorvebex

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File

class MainScreenTest : AppTest() {
    /**
     * This is the price file the server serves; tests edit or delete it to change the next answer.
     */
    private val priceFile get() = File(dataDir, "api/cache_gold_currency.json")

    private fun fetched(activity: MainActivity) = items(activity).size > 1

    /** The app's clock is the real one: the last fetch is moved back past the 30 s throttle. */
    private fun ageLastFetch() = CacheManager.saveLastFetchTimestamp(app, CacheManager.getLastFetchTimestamp(app) - 31_000)

    /** Pulls the list down, as the swipe gesture's listener does. */
    private fun pull(activity: MainActivity) {
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The refresh listener is read from the private mListener field and called directly, so no
        // touch gesture has to run.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun firstStartShowsSectionsAndCachesPrices() {
        val activity = launchMain().get()
        idleUntil("prices") { fetched(activity) }

        val rows = items(activity)
        // Expected order: header, gold title, three gold rows, currency title, three currency rows
        // and footer.
        assertEquals(listOf(AppNameHeader::class, TitleItem::class, CurrencyItem::class, CurrencyItem::class,
            CurrencyItem::class, TitleItem::class, CurrencyItem::class, CurrencyItem::class, CurrencyItem::class,
            FooterItem::class), rows.map { it::class })
        assertEquals(listOf("IR_GOLD_18K", "IR_GOLD_24K", "IR_COIN_EMAMI", "USD", "EUR", "AED"),
            rows.filterIsInstance<CurrencyItem>().map { it.symbol })
        assertEquals(str(R.string.gold_title), (rows[1] as TitleItem).title)
        val goldRow = activity.findViewById<RecyclerView>(R.id.main_recyclerview).findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals(R.drawable.ir_gold_18k, shadowOf(goldRow.findViewById<ImageView>(R.id.item_icon).drawable).createdFromResId)
        // The cache keeps 7 items from the answer while the list shows only 6 currency rows.
        assertEquals(7, CacheManager.getMainData(app)!!.size)
        assertTrue(CacheManager.getLastFetchTimestamp(app) > 0)
    }

    @Test
    fun cachedListShowsWithoutNetwork() {
        // With one cached USD item and no internet, the list comes from the cache, a network error
        // toast shows and the server gets no request.
        CacheManager.saveMainData(app, listOf(CurrencyItem("دلار", "US Dollar", "USD", 100000, 0.5, "", "", "")), "1405/01/01")
        networkOn(false)
        val activity = launchMain().get()

        assertEquals(listOf("USD"), items(activity).filterIsInstance<CurrencyItem>().map { it.symbol })
        assertEquals(str(R.string.network_error), ShadowToast.getTextOfLatestToast())
        assertEquals(0, requests("cache_gold_currency.json"))
    }

    @Test
    fun pullToRefreshThrottlesFlagsChangesAndReportsFailure() {
        val activity = launchMain().get()
        idleUntil("prices") { fetched(activity) }
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)

        // The first fetch has just happened, so this pull falls within 30 s. It shows an
        // up-to-date toast, stops the spinner and sends no new request.
        pull(activity)
        assertEquals(str(R.string.data_up_to_date), ShadowToast.getTextOfLatestToast())
        assertFalse(swipe.isRefreshing)
        assertEquals(1, requests("cache_gold_currency.json"))

        ageLastFetch()
        // Raising the first gold price makes the next answer differ from what is shown.
        priceFile.writeText(priceFile.readText().replace("7450000", "7460000"))
        // Frames run only as the clock moves, so the flash (bound from isUpdated) can be seen.
        ShadowChoreographer.setPaused(true)
        pull(activity)
        val list = activity.findViewById<RecyclerView>(R.id.main_recyclerview)
        // Each wait step moves the clock 16 ms, one frame, until the row's overlay becomes
        // visible.
        idleUntil("highlight") {
            advance(0, 16)
            list.findViewHolderForAdapterPosition(2)?.itemView?.findViewById<View>(R.id.highlight_overlay)?.visibility == View.VISIBLE
        }
        val gold = items(activity)[2] as CurrencyItem
        assertEquals(7460000, gold.price)
        // A direction of 1 marks a rise, which is drawn with the up highlight background.
        assertEquals(1, gold.priceChangeDirection)
        val overlay = list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.highlight_overlay)
        assertEquals(R.drawable.highlight_background_up, shadowOf(overlay.background).createdFromResId)
        idleUntil("update") { ShadowToast.getTextOfLatestToast() == str(R.string.update_success) && !swipe.isRefreshing }

        ageLastFetch()
        // With the price file gone the refresh fails, showing the failure toast and stopping the
        // spinner.
        priceFile.delete()
        pull(activity)
        idleUntil("failure") { ShadowToast.getTextOfLatestToast() == str(R.string.update_failed) && !swipe.isRefreshing }
    }

    @Test
    fun autoRefreshRunsEveryMinuteWhileResumed() {
        val controller = launchMain()
        idleUntil("prices") { fetched(controller.get()) }
        // Auto refresh shows no toast, so the toast count must stay the same.
        val toasts = ShadowToast.shownToastCount()

        ageLastFetch()
        // Sixty seconds brings the next automatic fetch, which is the second request in all.
        advance(60)
        idleUntil("second fetch") { requests("cache_gold_currency.json") == 2 }
        assertEquals(toasts, ShadowToast.shownToastCount())

        controller.pause()
        ageLastFetch()
        advance(180)
        // After pause, three minutes pass with no fetch. The sleep gives any request started on
        // another thread time to reach the server before the count is read.
        Thread.sleep(300)
        advance(0)
        assertEquals(2, requests("cache_gold_currency.json"))
    }
}

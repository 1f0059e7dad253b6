/*
 * Shows a list of gold and currency prices and keeps it fresh. At startup it draws the cached
 * prices first, then fetches from the API, saves the result to the cache and rebuilds the list.
 * While the activity is resumed it fetches again every minute. The shared cache keeps the fetch
 * timestamp, theme, language and one-time flags, and a settings popup changes the theme or
 * language by restarting the activity. Companion fields carry the circular-reveal origin across
 * recreate(), because they live outside any one activity instance.
 */
package ir.dorvebex

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.floor
import kotlin.math.hypot

class MainActivity : AppCompatActivity() {
    private lateinit var priceAdapter: PriceAdapter
    private val combinedList = mutableListOf<ListItem>()
    private lateinit var mainRecyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var autoRefreshJob: Job? = null

    companion object {
        /**
         * Static, so it survives recreate(). toggleTheme sets it, and the next onCreate reads it
         * and clears it once the reveal runs.
         */
        private var shouldAnimateReveal = false
        private var revealX: Int = 0
        private var revealY: Int = 0
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is replaced with the one from LocaleHelper before any resources load.
        // That is why the language toggle only takes effect once a new instance is started.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen has to be installed before super.onCreate.
        installSplashScreen()
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // THEME_DARK means night. Any other stored value means day. This is set before
        // setContentView so the layout inflates with the right theme.
        val currentMode = if (CacheManager.getThemeMode(this) == CacheManager.THEME_DARK) {
            AppCompatDelegate.MODE_NIGHT_YES
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }
        AppCompatDelegate.setDefaultNightMode(currentMode)
        setContentView(R.layout.activity_main)

        // post defers the reveal until after layout, when the root view has a real width and
        // height for the radius.
        if (shouldAnimateReveal) {
            val rootView = findViewById<ViewGroup>(android.R.id.content)
            rootView.post { animateCircularReveal(rootView) }
        }

        mainRecyclerView = findViewById(R.id.main_recyclerview)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)

        // With edge-to-edge on, the list is padded by the status-bar height so its first row isn't
        // hidden. The insets are returned unconsumed so other views still see them.
        ViewCompat.setOnApplyWindowInsetsListener(mainRecyclerView) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            view.updatePadding(top = insets.top)
            windowInsets
        }

        setupRecyclerView()
        // Cached prices are shown before any network call, so the screen isn't empty while the
        // fetch runs or when it fails.
        loadCachedData()

        swipeRefreshLayout.setOnRefreshListener {
            fetchAndDisplayData(isManualRefresh = true)
        }

        // The launch count is raised before the rating check below.
        CacheManager.incrementLaunchCount(this)
        fetchAndDisplayData()
        checkForUpdates()
        logInstallStats()
        checkAndShowWidgetInfoOnFirstRun()
        checkAndShowRatingDialogOnConditions()
    }

    private fun checkAndShowRatingDialogOnConditions() {
        if (CacheManager.shouldShowRatingDialog(this)) {
            mainRecyclerView.post {
                // The sheet is shown only after layout, and skipped if the activity is finishing
                // or destroyed by then.
                if (!isFinishing && !isDestroyed) {
                    val bottomSheet = RatingBottomSheet()
                    bottomSheet.show(supportFragmentManager, "RatingBottomSheet")
                }
            }
        }
    }

    private fun checkAndShowWidgetInfoOnFirstRun() {
        if (!CacheManager.isWidgetInfoShown(this)) {
            // The flag is saved before the sheet is posted, so it is offered at most once even if
            // the activity closes before the post runs.
            CacheManager.setWidgetInfoShown(this)
            mainRecyclerView.post {
                if (!isFinishing && !isDestroyed) {
                    val bottomSheet = WidgetInfoBottomSheet()
                    bottomSheet.show(supportFragmentManager, "WidgetInfoBottomSheet")
                }
            }
        }
    }

    private fun logInstallStats() {
        if (CacheManager.isInstallLogged(this)) {
            return
        }

        val installerId = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                packageManager.getInstallSourceInfo(packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                packageManager.getInstallerPackageName(packageName)
            }
        } catch (_: Exception) {
            null
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiService.create().logInstall(installerId).execute()
                if (response.isSuccessful) {
                    CacheManager.setInstallLogged(this@MainActivity)
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Failed to log install stats", e)
            }
        }
    }

    private fun checkForUpdates() {
        val installerId = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                packageManager.getInstallSourceInfo(packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                packageManager.getInstallerPackageName(packageName)
            }
        } catch (_: Exception) {
            null
        }

        // Installs from this store package skip the self-update check entirely.
        if (installerId == "com.android.vending") {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiService.create().getUpdateConfig().execute()
                val updateConfig = response.body()

                if (response.isSuccessful && updateConfig != null) {
                    val currentVersion = try {
                        packageManager.getPackageInfo(packageName, 0).versionCode
                    } catch (_: Exception) {
                        // A failed lookup gives version 0, so any positive remote versionCode
                        // counts as newer.
                        0
                    }

                    if (updateConfig.versionCode > currentVersion) {
                        // The sheet is a fragment transaction, so it is shown on the main thread.
                        withContext(Dispatchers.Main) {
                            val lastRemindTimestamp = CacheManager.getUpdateRemindLaterTimestamp(this@MainActivity)
                            val oneDayMillis = 24 * 60 * 60 * 1000
                            // oneDayMillis is 86,400,000. Say the user chose "remind later" 10
                            // hours ago: the difference is 36,000,000, so nothing is shown unless
                            // the update is forced. A stored timestamp of 0 always passes.
                            val canShowReminder = System.currentTimeMillis() - lastRemindTimestamp > oneDayMillis

                            if (updateConfig.isForced || canShowReminder) {
                                UpdateBottomSheet.newInstance(updateConfig)
                                    .show(supportFragmentManager, "UpdateBottomSheet")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Update check failed", e)
            }
        }
    }

    private fun animateCircularReveal(rootView: ViewGroup) {
        // The radius is the view's diagonal, the farthest any point inside can be from a corner.
        // For 1080x2400 px that is about 2632 px, so the circle covers the whole screen from any
        // start point.
        val finalRadius = hypot(rootView.width.toDouble(), rootView.height.toDouble()).toFloat()
        val anim = ViewAnimationUtils.createCircularReveal(rootView, revealX, revealY, 0f, finalRadius)
        anim.duration = 850
        anim.interpolator = AccelerateDecelerateInterpolator()
        // Cleared before starting, so a later onCreate, for example after rotation, doesn't replay
        // the reveal.
        shouldAnimateReveal = false
        anim.start()
    }

    private fun loadCachedData() {
        val cachedData = CacheManager.getMainData(this)
        val cachedLastUpdate = CacheManager.getLastUpdateShamsi(this)
        if (cachedData != null) {
            val data = buildCombinedListFromCache(cachedData, cachedLastUpdate)
            updateList(data)
        }
    }

    private fun buildCombinedListFromCache(
        items: List<CurrencyItem>,
        lastUpdate: String?
    ): List<ListItem> {
        // The cache holds one flat list. This rule splits it back into the two sections: a symbol
        // starting with IR_, or exactly XAUUSD, goes to gold, and everything else to currency. The
        // two filters are exact complements, so no item is lost or doubled.
        val gold = items.filter { it.symbol.startsWith("IR_") || it.symbol == "XAUUSD" }
        val currency = items.filter { !(it.symbol.startsWith("IR_") || it.symbol == "XAUUSD") }
        val syntheticPayload = DataPayload(gold = gold, currency = currency)
        return buildCombinedList(syntheticPayload, lastUpdate)
    }

    override fun onResume() {
        super.onResume()
        // Auto-refresh runs only while the activity is in the foreground. onPause stops it.
        startAutoRefresh()
    }

    override fun onPause() {
        super.onPause()
        stopAutoRefresh()
    }

    private fun setupRecyclerView() {
        priceAdapter = PriceAdapter(combinedList)

        priceAdapter.onItemClickListener = { currencyItem ->
            val bottomSheet = ChartBottomSheet.newInstance(currencyItem)
            bottomSheet.show(supportFragmentManager, "ChartBottomSheet")
        }

        priceAdapter.onSettingsClickListener = { view ->
            showSettingsPopup(view)
        }

        val spanCount = calculateSpanCount()
        val layoutManager = GridLayoutManager(this, spanCount)

        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Guards against positions past the adapter's current count while the data is
                // being swapped.
                if (position >= priceAdapter.itemCount) {
                    return 1
                }
                // Title, header and footer rows take the full row
                return when (priceAdapter.getItemViewType(position)) {
                    PriceAdapter.VIEW_TYPE_TITLE -> spanCount
                    PriceAdapter.VIEW_TYPE_CURRENCY -> 1
                    PriceAdapter.VIEW_TYPE_HEADER -> spanCount
                    PriceAdapter.VIEW_TYPE_FOOTER -> spanCount
                    else -> 1
                }
            }
        }

        mainRecyclerView.layoutManager = layoutManager
        mainRecyclerView.adapter = priceAdapter
    }

    private fun calculateSpanCount(): Int {
        val displayMetrics = resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
        val desiredItemWidthDp = 180f
        // Width in dp divided by a 180 dp target, rounded down, with a minimum of 2 columns.
        // Example: 1080 px at density 2.625 is about 411 dp, and 411/180 = 2.28, so 2. An 800 dp
        // tablet gets 4.
        return floor(screenWidthDp / desiredItemWidthDp).toInt().coerceAtLeast(2)
    }

    private fun fetchAndDisplayData(isManualRefresh: Boolean = false) {
        val currentTime = System.currentTimeMillis()
        val lastFetchTime = CacheManager.getLastFetchTimestamp(this)
        // The timestamp is saved only after a successful response. A failed fetch therefore
        // doesn't start the 30-second window, and the next attempt goes straight through.
        val thirtySecondsInMillis = 30 * 1000

        // Throttles fetches to one per 30 seconds. A zero timestamp means nothing was ever fetched,
        // so the first launch always goes through. A manual refresh inside the window still clears
        // the spinner and shows "up to date".
        if (currentTime - lastFetchTime < thirtySecondsInMillis && lastFetchTime != 0L) {
            if (isManualRefresh) {
                Toast.makeText(this, getString(R.string.data_up_to_date), Toast.LENGTH_SHORT).show()
                swipeRefreshLayout.isRefreshing = false
            }
            return
        }

        if (isManualRefresh) {
            swipeRefreshLayout.isRefreshing = true
        }

        if (!NetworkChecker.isNetworkAvailable(this)) {
            // Manual refreshes report a generic update failure, while automatic ones name the
            // network as the cause.
            val toastMessageResId = if (isManualRefresh) R.string.update_failed else R.string.network_error
            Toast.makeText(this, getString(toastMessageResId), Toast.LENGTH_SHORT).show()
            if (isManualRefresh) {
                swipeRefreshLayout.isRefreshing = false
            }
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val apiService = ApiService.create()
                val call = apiService.getPrices()
                val response = call.execute()

                // Everything below touches views and adapter state, so the response is handled on
                // the main thread.
                withContext(Dispatchers.Main) {
                    val apiResponse = response.body()
                    if (response.isSuccessful && apiResponse != null) {
                        val data = apiResponse.data
                        val lastUpdate = apiResponse.createdAtShamsi

                        // Gold then currency are flattened in that order for the cache.
                        // buildCombinedListFromCache splits them back by symbol on the next
                        // launch.
                        val allItems = mutableListOf<CurrencyItem>()
                        data?.gold?.let { allItems.addAll(it) }
                        data?.currency?.let { allItems.addAll(it) }
                        CacheManager.saveMainData(this@MainActivity, allItems, lastUpdate)

                        CacheManager.saveLastFetchTimestamp(this@MainActivity, System.currentTimeMillis())
                        val combinedList = buildCombinedList(data, lastUpdate)
                        updateList(combinedList)
                        // The widget is told after the cache is written, so it can read the new
                        // prices.
                        SmartWidgetProvider.notifyDataChanged(this@MainActivity)
                        // Chart data is prefetched only after a successful price fetch.
                        fetchChartsSummary()
                        if (isManualRefresh) {
                            Toast.makeText(
                                this@MainActivity,
                                getString(R.string.update_success),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        val toastMessageResId = if (isManualRefresh) {
                            R.string.update_failed
                        } else {
                            R.string.server_error
                        }
                        Toast.makeText(this@MainActivity, getString(toastMessageResId), Toast.LENGTH_SHORT).show()
                        Log.e("MainActivity", "API call failed with code: ${response.code()}")
                    }
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    val toastMessageResId = if (isManualRefresh) {
                        R.string.update_failed
                    } else {
                        R.string.error_occurred
                    }
                    Toast.makeText(this@MainActivity, getString(toastMessageResId), Toast.LENGTH_SHORT).show()
                }
                Log.e("MainActivity", "An error occurred", e)
            } finally {
                // Runs after success, error response or exception alike, so the pull-to-refresh
                // spinner never stays on.
                withContext(Dispatchers.Main) {
                    if (isManualRefresh) {
                        swipeRefreshLayout.isRefreshing = false
                    }
                }
            }
        }
    }

    private fun fetchChartsSummary() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiService.create().getChartsSummary().execute()
                val summaryResponse = response.body()
                if (response.isSuccessful && summaryResponse != null) {
                    // The summary is only cached here. Failures are logged and don't reach the
                    // user.
                    CacheManager.saveAllCharts(this@MainActivity, summaryResponse)
                }
            } catch (e: Exception) {
                Log.e("MainActivity", "Failed to prefetch charts summary", e)
            }
        }
    }

    private fun updateList(newItems: List<ListItem>) {
        // The previous prices are read from combinedList before it is replaced below, so this
        // order must be kept. If a symbol appears twice, associateBy keeps the last one.
        val oldCurrencyItems = combinedList.filterIsInstance<CurrencyItem>().associateBy { it.symbol }
        val newCurrencyItems = newItems.filterIsInstance<CurrencyItem>()

        newCurrencyItems.forEach { newItem ->
            val oldItem = oldCurrencyItems[newItem.symbol]
            // Only symbols present before with a different price are marked. New symbols and
            // unchanged prices keep their defaults. Example: old 100, new 105 gives a difference
            // of 5, so the direction is 1, while a drop to 95 gives -1.
            if (oldItem != null && oldItem.price != newItem.price) {
                newItem.isUpdated = true
                val priceDifference = newItem.price - oldItem.price
                newItem.priceChangeDirection = if (priceDifference > 0) 1 else -1
            }
        }

        priceAdapter.updateData(newItems)
        combinedList.clear()
        combinedList.addAll(newItems)
    }

    private fun startAutoRefresh() {
        // Cancelling first keeps repeated onResume calls from running two loops at once.
        stopAutoRefresh()
        autoRefreshJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                // The first automatic fetch comes 60 seconds after resume. That is longer than the
                // 30-second throttle in fetchAndDisplayData, so timed fetches normally get
                // through.
                delay(60000)
                fetchAndDisplayData(isManualRefresh = false)
            }
        }
    }

    private fun stopAutoRefresh() {
        autoRefreshJob?.cancel()
        autoRefreshJob = null
    }

    override fun onDestroy() {
        stopAutoRefresh()
        super.onDestroy()
    }

    private fun buildCombinedList(data: DataPayload?, lastUpdate: String?): List<ListItem> {
        val list = mutableListOf<ListItem>()
        val headerText = getString(R.string.app_header_title)
        // The header always comes first. When data is null the list holds only the header, with no
        // sections and no footer.
        list.add(AppNameHeader(headerText, lastUpdate))

        data ?: return list

        data.gold?.let { goldList ->
            // Filter out IR_GOLD_MELTED from the main display
            val filteredGoldList = goldList.filter { it.symbol != "IR_GOLD_MELTED" }
            // A section whose list is empty after filtering is left out, title included. Only the
            // gold title carries the last-update text.
            if (filteredGoldList.isNotEmpty()) {
                val titleText = getString(R.string.gold_title)
                val goldTitle = TitleItem(titleText, R.color.gold_title_color, R.drawable.gold_bag).apply {
                    this.lastUpdated = lastUpdate
                }
                list.add(goldTitle)
                list.addAll(filteredGoldList)
            }
        }

        data.currency?.let { currencyList ->
            if (currencyList.isNotEmpty()) {
                val titleText = getString(R.string.currency_title)
                val currencyTitle =
                    TitleItem(
                        titleText,
                        R.color.currency_title_color,
                        R.drawable.currency_rate
                    )
                list.add(currencyTitle)
                list.addAll(currencyList)
            }
        }

        // The footer is always the last row, which the span lookup stretches across the full
        // width.
        list.add(FooterItem("Sam", "SamCodeWorks"))

        return list
    }

    private fun toggleTheme(startX: Int, startY: Int) {
        val currentMode = CacheManager.getThemeMode(this)
        // Toggles between THEME_DARK and THEME_LIGHT. Any value other than THEME_DARK, including
        // unset, becomes night.
        val newMode = if (currentMode == CacheManager.THEME_DARK) CacheManager.THEME_LIGHT else CacheManager.THEME_DARK
        CacheManager.saveThemeMode(this, newMode)

        // Set static variables for the activity to animate on recreate
        revealX = startX
        revealY = startY
        shouldAnimateReveal = true

        val nightMode = if (newMode == CacheManager.THEME_DARK) {
            AppCompatDelegate.MODE_NIGHT_YES
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }
        AppCompatDelegate.setDefaultNightMode(nightMode)

        // The widget is notified so it can redraw in the new theme.
        SmartWidgetProvider.notifyDataChanged(this)

        // Recreating reruns onCreate, which reads the saved theme mode again and rebuilds the
        // views.
        recreate()
    }

    private fun showAboutBottomSheet() {
        val bottomSheet = SettingsBottomSheet()
        bottomSheet.show(supportFragmentManager, "AboutBottomSheet")
    }

    private fun showSettingsPopup(anchor: View) {
        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.view_popup_settings, null)

        // The popup is focusable, so it takes input focus while open.
        val popupWindow = PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)

        val btnThemeToggle = popupView.findViewById<ImageView>(R.id.btn_theme_toggle_popup)
        val btnWidgetInfo = popupView.findViewById<ImageView>(R.id.btn_widget_info_popup)
        val btnRatingInfo = popupView.findViewById<ImageView>(R.id.btn_rating_info_popup)
        val btnAboutInfo = popupView.findViewById<ImageView>(R.id.btn_about_info_popup)

        val currentThemeMode = CacheManager.getThemeMode(this)
        // The icon shows the theme the button switches to, not the current one.
        if (currentThemeMode == CacheManager.THEME_DARK) {
            btnThemeToggle.setImageResource(R.drawable.ic_theme_light)
        } else {
            btnThemeToggle.setImageResource(R.drawable.ic_theme_dark)
        }

        btnThemeToggle.setOnClickListener {
            popupWindow.dismiss()
            val anchorLocation = IntArray(2)
            anchor.getLocationOnScreen(anchorLocation)
            // The reveal starts at the centre of the anchor in screen coordinates. Example: an
            // anchor at x=900 that is 96 px wide gives startX = 948.
            val startX = anchorLocation[0] + anchor.width / 2
            val startY = anchorLocation[1] + anchor.height / 2
            toggleTheme(startX, startY)
        }

        btnWidgetInfo.setOnClickListener {
            popupWindow.dismiss()
            val bottomSheet = WidgetInfoBottomSheet()
            bottomSheet.show(supportFragmentManager, "WidgetInfoBottomSheet")
        }

        btnRatingInfo.setOnClickListener {
            popupWindow.dismiss()
            val bottomSheet = RatingBottomSheet()
            bottomSheet.show(supportFragmentManager, "RatingBottomSheet")
        }

        btnAboutInfo.setOnClickListener {
            popupWindow.dismiss()
            showAboutBottomSheet()
        }

        // Language toggle button
        val btnLanguageToggle = popupView.findViewById<ImageView>(R.id.btn_language_toggle_popup)
        btnLanguageToggle.setOnClickListener {
            popupWindow.dismiss()
            val currentLanguage = CacheManager.getLanguage(this)
            // Only "fa" switches to "en". Any other stored value, including unset, becomes "fa".
            val newLanguage = if (currentLanguage == "fa") "en" else "fa"

            CacheManager.saveLanguage(this, newLanguage)

            SmartWidgetProvider.notifyDataChanged(this)

            // Finishing and restarting with the same intent builds a new instance, so
            // attachBaseContext applies the saved language. Passing 0 to both transition calls
            // suppresses the exit and enter animations.
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }

        popupWindow.elevation = 20f
        // The popup view is measured with no limits before it is shown, so its natural width is
        // known for centring.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val popupWidth = popupView.measuredWidth
        val anchorWidth = anchor.width
        // This centres the popup under the anchor. A 48 px anchor with a 200 px popup gives an x
        // offset of -76. The y offset is 4 dp, for example 12 px at density 3.
        val xOffset = (anchorWidth - popupWidth) / 2
        val yOffset = (4 * resources.displayMetrics.density).toInt()
        popupWindow.showAsDropDown(anchor, xOffset, yOffset)
    }
}

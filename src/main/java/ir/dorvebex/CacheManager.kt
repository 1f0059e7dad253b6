package ir.dorvebex

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

object CacheManager {
    private const val PREF_NAME = "FeeoCache"

    // -- کلیدهای ذخیره‌سازی --
    private const val KEY_MAIN_DATA = "main_price_list"
    private const val KEY_LAST_UPDATE_SHAMSI = "last_update_shamsi"
    private const val KEY_CHART_PREFIX = "chart_"
    private const val KEY_LAST_FETCH_TIMESTAMP = "last_fetch_timestamp"
    private const val KEY_THEME_MODE = "theme_mode"
    private const val KEY_LANGUAGE_CODE = "app_language_code"
    private const val KEY_UPDATE_REMIND_LATER_TIMESTAMP = "update_remind_later_timestamp"
    private const val KEY_INSTALL_LOGGED = "install_logged"
    private const val KEY_WIDGET_INFO_SHOWN = "widget_info_shown"

    // --- کلیدهای مدیریت نظرسنجی ---
    private const val KEY_LAUNCH_COUNT = "launch_count"
    private const val KEY_FIRST_INSTALL_TIMESTAMP = "first_install_timestamp"
    private const val KEY_RATING_NEVER_SHOW = "rating_never_show"
    private const val KEY_RATING_REMIND_LATER_TIMESTAMP = "rating_remind_later_timestamp"

    // --- ثابت‌های مدیریت تم ---
    const val THEME_LIGHT = 1 // حالت روشن
    const val THEME_DARK = 2  // حالت تاریک


    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    // --- ذخیره و خواندن کش قیمت‌های اصلی ---
    fun saveMainData(context: Context, data: List<CurrencyItem>, lastUpdate: String?) {
        val dataJson = Gson().toJson(data)
        with(getPrefs(context).edit()) {
            putString(KEY_MAIN_DATA, dataJson)
            putString(KEY_LAST_UPDATE_SHAMSI, lastUpdate)
            // apply() writes to disk asynchronously, and the in-memory prefs are updated right
            // away for later reads.
            apply()
        }
    }

    fun getMainData(context: Context): List<CurrencyItem>? {
        val jsonString = getPrefs(context).getString(KEY_MAIN_DATA, null)
        // Returns null when nothing has been cached yet, which callers can tell apart from an
        // empty list.
        if (jsonString == null) return null
        // TypeToken keeps the generic element type, so Gson builds CurrencyItem objects instead of
        // untyped maps.
        val type = object : TypeToken<List<CurrencyItem>>() {}.type
        return Gson().fromJson(jsonString, type)
    }

    fun getLastUpdateShamsi(context: Context): String? {
        return getPrefs(context).getString(KEY_LAST_UPDATE_SHAMSI, null)
    }

    // --- ذخیره و خواندن کش داده‌های نمودار ---
    fun saveChartData(context: Context, symbol: String, range: String, points: List<HistoryPoint>) {
        // The key is "chart_" + symbol + "_" + range, for example "chart_USD_7d". getChartData must
        // build it the same way.
        val key = "$KEY_CHART_PREFIX${symbol}_$range"
        val dataJson = Gson().toJson(points)
        getPrefs(context).edit().putString(key, dataJson).apply()
    }

    fun getChartData(context: Context, symbol: String, range: String): List<HistoryPoint>? {
        val key = "$KEY_CHART_PREFIX${symbol}_$range"
        val jsonString = getPrefs(context).getString(key, null)
        if (jsonString == null) return null
        val type = object : TypeToken<List<HistoryPoint>>() {}.type
        return Gson().fromJson(jsonString, type)
    }

    // --- توابع کش کردن کل خلاصه نمودارها ---
    fun saveAllCharts(context: Context, summary: Map<String, Map<String, List<HistoryPoint>>>) {
        val dataJson = Gson().toJson(summary)
        // The summary uses a literal key outside the KEY_ constants. It must not collide with a
        // "chart_" key.
        getPrefs(context).edit().putString("all_charts_summary", dataJson).apply()
    }

    fun getAllCharts(context: Context): Map<String, Map<String, List<HistoryPoint>>>? {
        val jsonString = getPrefs(context).getString("all_charts_summary", null)
        if (jsonString == null) return null
        val type = object : TypeToken<Map<String, Map<String, List<HistoryPoint>>>>() {}.type
        return Gson().fromJson(jsonString, type)
    }

    // --- ذخیره و خواندن حالت تم ---
    fun saveThemeMode(context: Context, mode: Int) {
        getPrefs(context).edit().putInt(KEY_THEME_MODE, mode).apply()
    }

    fun getThemeMode(context: Context): Int {
        // Falls back to THEME_LIGHT until a mode has been saved.
        return getPrefs(context).getInt(KEY_THEME_MODE, THEME_LIGHT)
    }

    // ذخیره کردن کد زبان (مثلاً "fa" یا "en")
    fun saveLanguage(context: Context, lang: String) {
        getPrefs(context).edit().putString(KEY_LANGUAGE_CODE, lang).apply()
    }

    // خواندن کد زبان. اگر چیزی ذخیره نشده باشد، پیش‌فرض را بر اساس زبان سیستم تنظیم می‌کند
    fun getLanguage(context: Context): String {
        // Any system language other than "fa" maps to "en".
        val defaultLang = if (Locale.getDefault().language == "fa") "fa" else "en"
        // getString is nullable in its signature, so the elvis operator keeps the return non-null
        // with the same system-based default.
        return getPrefs(context).getString(KEY_LANGUAGE_CODE, defaultLang) ?: defaultLang
    }

    // --- ذخیره و خواندن زمان آخرین دریافت اطلاعات از سرور ---
    fun saveLastFetchTimestamp(context: Context, timestamp: Long) {
        getPrefs(context).edit().putLong(KEY_LAST_FETCH_TIMESTAMP, timestamp).apply()
    }

    fun getLastFetchTimestamp(context: Context): Long {
        // 0 means no fetch has been recorded.
        return getPrefs(context).getLong(KEY_LAST_FETCH_TIMESTAMP, 0)
    }

    // --- ذخیره و خواندن زمان "بعدا یادآوری کن" برای آپدیت ---
    fun saveUpdateRemindLaterTimestamp(context: Context, timestamp: Long) {
        getPrefs(context).edit().putLong(KEY_UPDATE_REMIND_LATER_TIMESTAMP, timestamp).apply()
    }

    fun getUpdateRemindLaterTimestamp(context: Context): Long {
        // 0 means "remind later" has never been set for updates.
        return getPrefs(context).getLong(KEY_UPDATE_REMIND_LATER_TIMESTAMP, 0)
    }

    // --- توابع مدیریت لاگ آمار نصب ---
    fun isInstallLogged(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_INSTALL_LOGGED, false)
    }

    fun setInstallLogged(context: Context) {
        getPrefs(context).edit().putBoolean(KEY_INSTALL_LOGGED, true).apply()
    }

    // --- توابع مدیریت راهنمای ویجت ---
    fun isWidgetInfoShown(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_WIDGET_INFO_SHOWN, false)
    }

    fun setWidgetInfoShown(context: Context) {
        getPrefs(context).edit().putBoolean(KEY_WIDGET_INFO_SHOWN, true).apply()
    }


    // --- توابع مدیریت نظرسنجی ---

    // افزایش شمارنده تعداد اجراها و ثبت زمان اولین نصب
    fun incrementLaunchCount(context: Context) {
        val prefs = getPrefs(context)
        val currentCount = prefs.getInt(KEY_LAUNCH_COUNT, 0)
        // Records the install time only on the first launch. Later calls keep the stored value, so
        // the 3-day rule counts from the first launch.
        val installTimestamp = prefs.getLong(KEY_FIRST_INSTALL_TIMESTAMP, 0).let {
            if (it != 0L) it else System.currentTimeMillis()
        }
        // Count and timestamp go into one editor, so both are written together. Concurrent callers
        // can still lose an increment because the read and the write are separate.
        prefs.edit()
            .putLong(KEY_FIRST_INSTALL_TIMESTAMP, installTimestamp)
            .putInt(KEY_LAUNCH_COUNT, currentCount + 1)
            .apply()
    }

    // بررسی اینکه آیا شرایط نمایش دیالوگ نظرسنجی فراهم است یا خیر
    fun shouldShowRatingDialog(context: Context): Boolean {
        val prefs = getPrefs(context)

        // ۱. کاربر انتخاب نکرده باشد که دیگر پیام را نبیند
        if (prefs.getBoolean(KEY_RATING_NEVER_SHOW, false)) return false

        // ۲. حداقل ۵ بار اپ را باز کرده باشد
        val launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0)
        if (launchCount < 5) return false

        // ۳. حداقل ۳ روز (۳ * ۲۴ * ۶۰ * ۶۰ * ۱۰۰۰ میلی‌ثانیه) از تاریخ اولین نصب گذشته باشد
        val installTimestamp = prefs.getLong(KEY_FIRST_INSTALL_TIMESTAMP, 0)
        // A value of 0 means incrementLaunchCount has never run, so the install age is unknown and
        // the dialog stays hidden.
        if (installTimestamp == 0L) return false

        val currentTime = System.currentTimeMillis()
        val timeSinceInstall = currentTime - installTimestamp
        // These are Int products: 3 days is 259,200,000 ms and fits in Int. The comparison with
        // the Long difference widens it.
        val threeDaysInMillis = 3 * 24 * 60 * 60 * 1000
        if (timeSinceInstall < threeDaysInMillis) return false

        // ۴. اگر "بعدا یادآوری کن" را انتخاب کرده، حداقل ۷ روز از آن زمان گذشته باشد
        val remindLaterTimestamp = prefs.getLong(KEY_RATING_REMIND_LATER_TIMESTAMP, 0)
        // A value of 0 means "remind later" was never chosen, and this check is skipped.
        if (remindLaterTimestamp != 0L) {
            val timeSinceRemind = currentTime - remindLaterTimestamp
            // 7 days is 604,800,000 ms, still below Int.MAX_VALUE. Larger spans written this way
            // would overflow unless the literals are made Long.
            val sevenDaysInMillis = 7 * 24 * 60 * 60 * 1000
            if (timeSinceRemind < sevenDaysInMillis) return false
        }

        return true // تمام شرایط برقرار است
    }

    // ثبت انتخاب کاربر برای "دیگر نشان نده"
    fun setRatingNeverShowAgain(context: Context) {
        getPrefs(context).edit().putBoolean(KEY_RATING_NEVER_SHOW, true).apply()
    }

    // ثبت انتخاب کاربر برای "بعدا یادآوری کن"
    fun setRatingRemindLater(context: Context) {
        getPrefs(context).edit().putLong(KEY_RATING_REMIND_LATER_TIMESTAMP, System.currentTimeMillis()).apply()
    }
}

/*
 * Covers the settings popup opened from the header row's gear and the sheets it leads to. These
 * include theme and language switches, 12-to-24-hour conversion with Persian digits, the about
 * sheet's update check, and the startup update, rating and widget-info sheets. Store rating links
 * and one-time install logging are tested too. Each test rewrites the server's update config with
 * remoteVersion and moves stored timestamps back through the raw preferences to reach the time
 * rules. Sheets are found by their fragment tags after advance(0) runs the pending transactions.
 */
package ir.dorvebex

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ratesapi.RatesServer
import java.io.File

class SettingsTest : AppTest() {
    private val configFile get() = File(dataDir, "update/update_config.json")
    /**
     * Raw access to the FeeoCache preferences lets tests move stored timestamps back.
     */
    private val prefs get() = app.getSharedPreferences("FeeoCache", 0)

    private fun start(intent: Intent? = null): MainActivity {
        val activity = launchMain(intent).get()
        idleUntil("prices") { items(activity).size > 1 }
        return activity
    }

    /**
     * Each replace must match the exact text of the sample config. If the text differs, that part
     * is left unchanged, so the remote version stays 141 and not forced.
     */
    private fun remoteVersion(code: Int, forced: Boolean = false) = configFile.writeText(
        configFile.readText().replace("\"version_code\": 141", "\"version_code\": $code")
            .replace("\"version_name\": \"1.4.1\"", "\"version_name\": \"1.4.2\"")
            .replace("\"is_forced\": false", "\"is_forced\": $forced"))

    /** Taps the gear in the header row and returns the popup's content. */
    private fun popup(activity: MainActivity): View {
        val list = activity.findViewById<RecyclerView>(R.id.main_recyclerview)
        // Position 0 is the header row holding the gear button, and the popup is the latest window
        // the application has shown.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_settings_gear).performClick()
        return shadowOf(app).latestPopupWindow.contentView
    }

    private fun sheet(activity: MainActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun DialogFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()
    private fun DialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun themeToggleSwitchesNightModeAndIcon() {
        val controller = launchMain()
        val activity = controller.get()
        idleUntil("prices") { items(activity).size > 1 }
        val toggle = popup(activity).findViewById<ImageView>(R.id.btn_theme_toggle_popup)
        // Light mode shows the dark-theme icon. Tapping it stores mode 2, turns night mode on and
        // recreates the activity, after which the icon is the light one; a second tap stores mode
        // 1.
        assertEquals(R.drawable.ic_theme_dark, shadowOf(toggle.drawable).createdFromResId)
        toggle.performClick()
        advance(0)

        assertEquals(2, CacheManager.getThemeMode(app))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val recreated = controller.get()
        assertTrue(recreated !== activity && activity.isDestroyed)
        idleUntil("recreated list") { items(recreated).size > 1 }
        val icon = popup(recreated).findViewById<ImageView>(R.id.btn_theme_toggle_popup).drawable
        assertEquals(R.drawable.ic_theme_light, shadowOf(icon).createdFromResId)
        popup(recreated).findViewById<View>(R.id.btn_theme_toggle_popup).performClick()
        assertEquals(1, CacheManager.getThemeMode(app))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun languageToggleRestartsInPersian() {
        val activity = start()
        // Switching to Persian stores fa and finishes the activity, and the relaunch uses the
        // intent that activity started.
        popup(activity).findViewById<View>(R.id.btn_language_toggle_popup).performClick()
        assertEquals("fa", CacheManager.getLanguage(app))
        assertTrue(activity.isFinishing)

        val persian = start(shadowOf(activity).nextStartedActivity)
        val title = items(persian)[1] as TitleItem
        assertEquals("طلا و سکه", title.title)
        val list = persian.findViewById<RecyclerView>(R.id.main_recyclerview)
        // The title row shows the section title plus the update date and time in Persian digits,
        // and the gold row shows its price in millions.
        assertEquals(listOf("طلا و سکه", "۱۴۰۵/۰۹/۲۲ ۱۰:۳۰"), texts(list.findViewHolderForAdapterPosition(1)!!.itemView))
        assertTrue(texts(list.findViewHolderForAdapterPosition(2)!!.itemView).contains("۷.۴۵۰M"))
    }

    @Test
    fun twelveHourTimesBecomeTwentyFourHourBeforePersianDigits() {
        // 12 AM becomes hour 00, and PM adds 12 except at 12. The suffix may be upper case, lower
        // case or dotted, and a time already in 24-hour form is left alone. formatDynamicText
        // converts the time first, then turns digits Persian only when its flag is true.
        assertEquals("00:30", NumberUtils.convert12To24Hour("12:30 AM"))
        assertEquals("at 13:15 today", NumberUtils.convert12To24Hour("at 1:15 PM today"))
        assertEquals("12:05:09", NumberUtils.convert12To24Hour("12:05:09 p.m."))
        assertEquals("13:15 and 7", NumberUtils.convert12To24Hour("13:15 and 7"))
        assertEquals("۲۳:۰۵", NumberUtils.formatDynamicText("11:05 pm", true))
        assertEquals("23:05", NumberUtils.formatDynamicText("11:05 pm", false))
    }

    @Test
    fun aboutShowsVersionAndChecksForUpdates() {
        val activity = start()
        popup(activity).findViewById<View>(R.id.btn_about_info_popup).performClick()
        advance(0)
        val about = sheet(activity, "AboutBottomSheet")!!
        assertEquals("Version 1.4.1", about.text(R.id.settings_version))

        // The served code 141 equals the installed version, so the check reports the latest
        // version.
        about.click(R.id.btn_check_update)
        idleUntil("latest") { ShadowToast.getTextOfLatestToast() == str(R.string.app_is_latest_version) }

        val config = configFile.readText()
        // Without the config file the check fails with its own toast.
        configFile.delete()
        about.click(R.id.btn_check_update)
        idleUntil("failure") { ShadowToast.getTextOfLatestToast() == str(R.string.update_check_failed) }

        configFile.writeText(config)
        // A higher remote code opens the update sheet and closes the about sheet.
        remoteVersion(142)
        about.click(R.id.btn_check_update)
        idleUntil("update sheet") { sheet(activity, "UpdateBottomSheet") != null }
        advance(0)
        assertFalse(about.isAdded)

        CacheManager.saveLanguage(app, "fa")
        val persian = start()
        popup(persian).findViewById<View>(R.id.btn_about_info_popup).performClick()
        advance(0)
        // Once the language is fa, the version name is shown in Persian digits.
        assertEquals("Version ۱.۴.۱", sheet(persian, "AboutBottomSheet")!!.text(R.id.settings_version))
    }

    @Test
    fun updateAtStartRemindsLaterUnlessForced() {
        remoteVersion(142)
        val first = start()
        idleUntil("update sheet") { sheet(first, "UpdateBottomSheet") != null }
        advance(0)
        val update = sheet(first, "UpdateBottomSheet")!!
        assertEquals(str(R.string.update_dialog_title, "1.4.2"), update.text(R.id.update_title))
        assertEquals("Current version", update.text(R.id.update_changelog))
        // Later stores a timestamp that keeps the next start from showing the sheet, although that
        // start still requests the config.
        update.click(R.id.btn_update_later)
        assertTrue(CacheManager.getUpdateRemindLaterTimestamp(app) > 0)

        val second = start()
        idleUntil("second check") { requests("update_config.json") == 2 }
        // The sleep lets the second check's answer arrive before the looper runs and the sheet is
        // looked up.
        Thread.sleep(200)
        advance(0)
        assertNull(sheet(second, "UpdateBottomSheet"))

        // A forced update shows despite the stored remind-later time, cannot be cancelled and
        // hides the later button.
        remoteVersion(142, forced = true)
        val third = start()
        idleUntil("forced sheet") { sheet(third, "UpdateBottomSheet") != null }
        advance(0)
        val forced = sheet(third, "UpdateBottomSheet")!!
        assertFalse(forced.isCancelable)
        assertEquals(View.GONE, forced.requireView().findViewById<View>(R.id.btn_update_later).visibility)
    }

    @Test
    fun installIsLoggedOnceAndRetriedAfterFailure() {
        // The installer package is set, then the server is stopped so the first start's requests
        // fail and the install stays unlogged.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, "com.farsitel.bazaar")
        server.stop()
        launchMain()
        idleUntil("failed fetch") { ShadowToast.shownToastCount() > 0 }
        assertFalse(CacheManager.isInstallLogged(app))

        // The new server listens on a new port, so the API address property is set again before
        // the next start.
        server = RatesServer(dataDir.toPath(), 0).also { it.start() }
        System.setProperty("rates.api.url", server.url())
        start()
        idleUntil("install logged") { CacheManager.isInstallLogged(app) }
        assertEquals(listOf("com.farsitel.bazaar"), server.loggedSources)

        // A third start reaches the server, as its update-config request shows, but logs no second
        // source.
        start()
        idleUntil("second start") { requests("update_config.json") == 2 }
        assertEquals(1, server.loggedSources.size)
    }

    @Test
    fun ratingShowsAfterFiveLaunchesAndThreeDays() {
        // Four counted launches plus this start make five. The stored install time is recent,
        // though, so no rating sheet shows.
        repeat(4) { CacheManager.incrementLaunchCount(app) }
        advance(0)
        assertNull(sheet(start(), "RatingBottomSheet"))

        // Moving the install time back past three days makes the sheet show, and later suppresses
        // it on the next start.
        prefs.edit().putLong("first_install_timestamp", System.currentTimeMillis() - 3 * 86_400_000L - 1000).commit()
        val rating = sheet(start().also { advance(0) }, "RatingBottomSheet")!!
        rating.click(R.id.btn_rating_later)
        assertNull(sheet(start().also { advance(0) }, "RatingBottomSheet"))

        // A remind-later time more than seven days old lets the sheet show again. Never keeps it
        // hidden even after that time is cleared.
        prefs.edit().putLong("rating_remind_later_timestamp", System.currentTimeMillis() - 7 * 86_400_000L - 1000).commit()
        sheet(start().also { advance(0) }, "RatingBottomSheet")!!.click(R.id.btn_rating_never)
        prefs.edit().putLong("rating_remind_later_timestamp", 0).commit()
        assertNull(sheet(start().also { advance(0) }, "RatingBottomSheet"))
    }

    @Test
    fun rateOpensInstallingStoreElseInstalledStoreElseWebPage() {
        val activity = start()
        popup(activity).findViewById<View>(R.id.btn_rating_info_popup).performClick()
        advance(0)
        // With no store installed, submitting opens the app's store web page.
        sheet(activity, "RatingBottomSheet")!!.click(R.id.btn_rating_submit)
        assertEquals(Uri.parse("https://myket.ir/app/ir.dorvebex"), shadowOf(app).nextStartedActivity.data)

        // An installed store package gets an edit intent aimed at that package. When another store
        // is the installer, that store's own comment scheme wins over the installed one.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.farsitel.bazaar" })
        RatingBottomSheet.openStoreRating(app)
        val bazaar = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_EDIT, bazaar.action)
        assertEquals("com.farsitel.bazaar", bazaar.`package`)

        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, "ir.mservices.myket")
        RatingBottomSheet.openStoreRating(app)
        assertEquals(Uri.parse("myket://comment?id=ir.dorvebex"), shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun widgetInfoShowsOnFirstStartOnlyAndFromPopup() {
        // The widget info sheet shows on the first start only; after that it opens from the popup.
        val first = start()
        advance(0)
        assertNotNull(sheet(first, "WidgetInfoBottomSheet"))

        val second = start()
        advance(0)
        assertNull(sheet(second, "WidgetInfoBottomSheet"))
        popup(second).findViewById<View>(R.id.btn_widget_info_popup).performClick()
        advance(0)
        assertNotNull(sheet(second, "WidgetInfoBottomSheet"))
    }
}

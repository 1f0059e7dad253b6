/*
 * Checks that the application class from the manifest sets AppCompat's default night mode from the
 * stored theme. With no stored value night mode is off, and stored mode 2 turns it on once
 * onCreate runs again.
 */
package ir.dorvebex

import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FeeoAppTest : AppTest() {
    @Test
    fun appFromManifestSetsNightModeFromStoredTheme() {
        assertTrue(app is FeeoApp)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        CacheManager.saveThemeMode(app, 2)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}

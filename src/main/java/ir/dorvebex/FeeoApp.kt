package ir.dorvebex

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.crashlytics.FirebaseCrashlytics

class FeeoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        val theme = CacheManager.getThemeMode(this)
        // Only THEME_DARK selects night; every other stored value, including unset, forces day
        // mode rather than following the system.
        AppCompatDelegate.setDefaultNightMode(if (theme == CacheManager.THEME_DARK) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }
}

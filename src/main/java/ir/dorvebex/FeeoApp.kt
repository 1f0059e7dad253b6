package ir.dorvebex

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.crashlytics.FirebaseCrashlytics

class FeeoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        val theme = CacheManager.getThemeMode(this)
        // Only theme mode 2 selects night; every other stored value, including unset, forces day
        // mode rather than following the system.
        AppCompatDelegate.setDefaultNightMode(if (theme == 2) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }
}

/*
 * Builds a context whose locale and layout direction follow the stored language, so strings
 * resolve in that language even outside an activity.
 */
package ir.dorvebex

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    fun wrapContext(context: Context): Context {
        val lang = CacheManager.getLanguage(context)
        val locale = Locale.forLanguageTag(lang)
        // This also changes the process-wide default locale as a side effect of each call.
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }

    fun getString(context: Context, resId: Int): String {
        return wrapContext(context).getString(resId)
    }
}

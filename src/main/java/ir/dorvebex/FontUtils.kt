/*
 * Picks a bundled font for a weight name. It uses the Persian face when the stored language is
 * "fa" or the caller says the text is Persian. applyFonts walks a view tree and sets such a face
 * on each TextView it reaches, based on that view's own text and current boldness.
 */
package ir.dorvebex

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat

object FontUtils {

    fun getTypeface(context: Context, weight: String, isPersian: Boolean = false): Typeface? {
        val isPersianMode = CacheManager.getLanguage(context) == "fa"

        // Either flag is enough, so an app in English mode still gets the Persian face for any
        // text that contains Arabic-script characters.
        val usePersianFont = isPersian || isPersianMode
        val fontRes = if (usePersianFont) {
            when (weight) {
                "black" -> R.font.iransans_fanum_black
                "bold" -> R.font.iransans_fanum_bold
                "medium" -> R.font.iransans_fanum_medium
                "semibold" -> R.font.iransans_fanum_semibold
                else -> R.font.iransans_fanum_regular
            }
        } else {
            when (weight) {
                "black" -> R.font.sf_black
                "bold" -> R.font.sf_bold
                "medium" -> R.font.sf_medium
                "semibold" -> R.font.sf_semibold
                else -> R.font.sf_regular
            }
        }
        // If the font fails to load, this returns null instead of throwing.
        return try {
            ResourcesCompat.getFont(context, fontRes)
        } catch (e: Exception) {
            null
        }
    }

    fun applyFonts(view: View) {
        val context = view.context

        if (view is TextView) {
            val text = view.text.toString()
            // Arabic script block (U+0600..U+06FF)
            val isPersianText = text.any { it.code in 1536..1791 }

            // Only bold is detected here, so a view that starts out medium, semibold or black is
            // reset to regular.
            val weight = when {
                view.typeface != null && view.typeface.isBold -> "bold"
                else -> "regular"
            }

            view.typeface = getTypeface(context, weight, isPersianText)
            // A TextView subclass such as Button is handled here, and its type stops the
            // recursion.
            return
        }

        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyFonts(view.getChildAt(i))
            }
        }
    }
}

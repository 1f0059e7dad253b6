/*
 * Prepares text for display by rewriting 12-hour clock times as 24-hour times and, for Persian,
 * swapping ASCII digits for Extended Arabic-Indic digits.
 */
package ir.dorvebex

import android.content.Context
import java.util.Locale

object NumberUtils {

    fun toPersianDigits(input: String): String {
        val englishDigits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")
        val persianDigits = arrayOf("\u06f0", "\u06f1", "\u06f2", "\u06f3", "\u06f4", "\u06f5", "\u06f6", "\u06f7", "\u06f8", "\u06f9")
        var result = input
        // Each of the ten passes replaces one digit across the whole string, so "2024" ends up as
        // four Persian digits.
        for (i in 0..9) {
            result = result.replace(englishDigits[i], persianDigits[i])
        }
        return result
    }

    fun convert12To24Hour(input: String): String {
        // Matches h:mm or h:mm:ss followed by AM or PM in any letter case, dotted or not, for
        // example "9:05 p.m." or "12:30:15AM".
        val regex = Regex("(?i)\\b(1[0-2]|0?[1-9]):([0-5][0-9])(?::([0-5][0-9]))?\\s*(A\\.?M\\.?|P\\.?M\\.?)(?!\\w)")

        return regex.replace(input) { matchResult ->
            val hourStr = matchResult.groupValues[1]
            val minuteStr = matchResult.groupValues[2]
            val secondStr = matchResult.groupValues[3]
            val ampm = matchResult.groupValues[4].replace(".", "").uppercase(Locale.ROOT)

            var hour = hourStr.toInt()
            // For example, "9:05 PM" becomes 21:05, "12:10 AM" becomes 00:10, and "12:10 PM" stays
            // 12:10.
            if (ampm == "PM" && hour < 12) {
                hour += 12
            } else if (ampm == "AM" && hour == 12) {
                hour = 0
            }

            val formattedHour = String.format(Locale.US, "%02d", hour)
            if (secondStr.isNotEmpty()) {
                "$formattedHour:$minuteStr:$secondStr"
            } else {
                "$formattedHour:$minuteStr"
            }
        }
    }

    fun formatDynamicText(context: Context, text: String): String {
        val isFa = CacheManager.getLanguage(context) == "fa"
        return formatDynamicText(text, isFa)
    }

    /**
     * Times are converted before digits are substituted, because the regex only matches ASCII
     * digits.
     */
    fun formatDynamicText(text: String, isPersian: Boolean): String {
        val converted = convert12To24Hour(text)
        return if (isPersian) toPersianDigits(converted) else converted
    }
}

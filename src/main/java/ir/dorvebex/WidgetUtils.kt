/*
 * Maps instrument symbols to English or Persian display names, and turns prices into text and text
 * into bitmaps for widgets. formatPrice builds a grouped US-style string, scales values of a
 * million or more, adds a trailing "M", then passes the result through
 * NumberUtils.formatDynamicText. textToBitmap draws text with a typeface from FontUtils and draws
 * a final "M" after digits in a smaller size. The object holds no state.
 */
package ir.dorvebex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object WidgetUtils {

    fun formatSymbol(symbol: String): String {
        // Known symbols get fixed names. Any other symbol loses its IR_ and COIN_ parts and has
        // underscores turned into spaces, so "IR_SILVER_999" becomes "SILVER 999".
        return when (symbol) {
            "IR_GOLD_18K" -> "Gold 18k"
            "IR_GOLD_24K" -> "Gold 24k"
            "IR_GOLD_MELTED" -> "Melted Gold"
            "IR_COIN_1G" -> "Gerami"
            "IR_COIN_HALF" -> "Half"
            "IR_COIN_QUARTER" -> "Quarter"
            "IR_COIN_EMAMI" -> "Emami"
            "IR_COIN_BAHAR" -> "Bahar"
            "USDT_IRT" -> "Tether"
            else -> symbol.replace("IR_", "").replace("COIN_", "").replace("_", " ")
        }
    }

    fun formatPersianName(name: String, symbol: String): String {
        val predefined = when (symbol) {
            "IR_GOLD_18K" -> "طلا ۱۸ عیار"
            "IR_GOLD_24K" -> "طلا ۲۴ عیار"
            "IR_GOLD_MELTED" -> "طلا آبشده"
            "IR_COIN_1G" -> "سکه گرمی"
            "IR_COIN_HALF" -> "نیم سکه"
            "IR_COIN_QUARTER" -> "ربع سکه"
            "IR_COIN_EMAMI" -> "سکه امامی"
            "IR_COIN_BAHAR" -> "سکه بهار"
            "USD" -> "دلار آمریکا"
            "USDT_IRT" -> "تتر"
            "EUR" -> "یورو"
            "GBP" -> "پوند"
            "AED" -> "درهم امارات"
            "TRY" -> "لیر ترکیه"
            else -> null
        }
        // A predefined name wins over the supplied name, which is then never inspected.
        if (predefined != null) return predefined

        // The longer phrase with "تمام" is replaced before the shorter one so it collapses to a
        // single word. If stripping leaves only whitespace, the untouched name is returned.
        return name
            .replace("طرح جدید", "")
            .replace("طرح قدیم", "")
            .replace("تمام بهار آزادی", "بهار")
            .replace("بهار آزادی", "بهار")
            .replace("اتحادیه اروپا", "")
            .replace("متحده عربی", "")
            .replace("امارات متحده", "امارات")
            .trim()
            .let { if (it.isNotEmpty()) it else name }
    }

    fun textToBitmap(context: Context, text: String, sizeSp: Float, color: Int, weight: String): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = FontUtils.getTypeface(context, weight)
            // scaledDensity converts sp to pixels, so the text follows the user's font scale
            // setting.
            textSize = sizeSp * context.resources.displayMetrics.scaledDensity
            this.color = color
        }

        // Numbers with a trailing "M" (millions) draw the "M" in a smaller font
        val hasSubscriptM = text.endsWith("M") && text.any { it.isDigit() }
        // Requiring a digit keeps plain words that end in "M" on the normal path.
        if (hasSubscriptM) {
            val mainText = text.substring(0, text.length - 1)
            val mainWidth = paint.measureText(mainText)
            val mPaint = Paint(paint).apply {
                // Both paints share one baseline, so the smaller "M" sits on the line with a lower
                // top.
                textSize = paint.textSize * 0.65f
            }
            val mWidth = mPaint.measureText("M")
            // Adds 4px of padding, and the text starts at x=1. coerceAtLeast(1) keeps empty text
            // from requesting a zero-width bitmap, which createBitmap rejects.
            val totalWidth = (mainWidth + mWidth + 4f).toInt().coerceAtLeast(1)
            // ascent() is negative, so negating it gives the baseline's distance from the top
            // edge.
            val baseline = -paint.ascent()
            val totalHeight = (baseline + paint.descent() + 2f).toInt().coerceAtLeast(1)
            
            val bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            
            canvas.drawText(mainText, 1f, baseline, paint)
            
            canvas.drawText("M", 1f + mainWidth, baseline, mPaint)
            return bitmap
        } else {
            val textWidth = (paint.measureText(text) + 4f).toInt().coerceAtLeast(1)
            val baseline = -paint.ascent()
            val textHeight = (baseline + paint.descent() + 2f).toInt().coerceAtLeast(1)

            val bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // An x of 2 centers the text inside the 4px of padding.
            canvas.drawText(text, 2f, baseline, paint)
            return bitmap
        }
    }

    fun formatPrice(context: Context, price: Int): String {
        val formatted = if (price >= 1_000_000) {
            // For example, 1,234,567 becomes 1.234567, is formatted to three decimals as "1.235",
            // and ends as "1.235M". Locale.US fixes the separators on every device.
            val value = DecimalFormat("#,###.000", DecimalFormatSymbols.getInstance(Locale.US)).format(price / 1_000_000.0)
            "${value}M"
        } else {
            DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(price)
        }
        return NumberUtils.formatDynamicText(context, formatted)
    }
}

/*
 * Serializable record of one currency's name, price, percent change, date and time.
 */
package ir.dorvebex

import java.io.Serializable

data class WidgetDisplayItem(
    val name: String, val price: Int, val change_percent: Double,
    val symbol: String, val date: String, val time: String
) : Serializable

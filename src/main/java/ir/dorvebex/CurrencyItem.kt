/*
 * One gold or currency price row; its snake_case field names are read as the same JSON keys by
 * Gson.
 */
package ir.dorvebex

/**
 * isUpdated and priceChangeDirection are mutable, default to false and 0, and can be changed after
 * parsing.
 */
data class CurrencyItem(
    val name: String,
    val name_en: String,
    val symbol: String,
    val price: Int,
    val change_percent: Double,
    val date: String,
    val time: String,
    val unit: String,
    var isUpdated: Boolean = false,
    var priceChangeDirection: Int = 0
) : ListItem

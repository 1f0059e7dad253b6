package ir.dorvebex

import java.io.Serializable

/**
 * شامل دو لیست اصلی برای قیمت طلا و ارز
 */
data class DataPayload(
    val gold: List<CurrencyItem>?,
    val currency: List<CurrencyItem>?
) : Serializable

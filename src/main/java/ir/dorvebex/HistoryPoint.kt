/*
 * One price sample and its timestamp, read from the JSON keys "p" and "t".
 */
package ir.dorvebex

import com.google.gson.annotations.SerializedName

data class HistoryPoint(
    @SerializedName("p") val price: Double,
    @SerializedName("t") val timestamp : Long
)

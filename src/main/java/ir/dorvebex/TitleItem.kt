package ir.dorvebex

/**
 * Represents a section title in the list.
 */
data class TitleItem(
    val title: String,
    val colorResId: Int,
    val iconResId: Int,
    // Last updated time as a formatted string; mutable so it can be updated later.
    var lastUpdated: String? = null
) : ListItem

/*
 * A ListItem row holding the app name and an optional last-updated text, null unless given.
 */
package ir.dorvebex

data class AppNameHeader(
    val appName: String,
    val lastUpdated: String? = null
) : ListItem

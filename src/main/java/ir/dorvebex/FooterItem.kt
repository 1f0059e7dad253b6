/*
 * A footer list entry holding a developer's name and GitHub username.
 */
package ir.dorvebex

data class FooterItem(val developerName: String, val githubUsername: String) : ListItem

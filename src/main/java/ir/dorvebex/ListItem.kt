/*
 * A sealed, serializable marker for list rows, which FooterItem implements.
 */
package ir.dorvebex

import java.io.Serializable

sealed interface ListItem : Serializable

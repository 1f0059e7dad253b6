/*
 * Tells DiffUtil how an old and a new ListItem list line up, so the adapter receives change
 * notifications only for rows that moved, appeared, vanished or changed.
 */
package ir.dorvebex

import androidx.recyclerview.widget.DiffUtil

class PriceDiffCallback(
    private val oldList: List<ListItem>,
    private val newList: List<ListItem>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Items are matched by key: the header by appName, a currency by symbol and a title by title.
     * Any other pairing, including two FooterItems, returns false and counts as different items.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return when {
            oldItem is AppNameHeader && newItem is AppNameHeader -> oldItem.appName == newItem.appName
            oldItem is CurrencyItem && newItem is CurrencyItem -> oldItem.symbol == newItem.symbol
            oldItem is TitleItem && newItem is TitleItem -> oldItem.title == newItem.title
            else -> false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // DiffUtil calls this only for pairs already judged the same item; it relies on the item
        // types' equals.
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}

/*
 * Shows a RecyclerView list made of an app header, section titles, currency price cells and a
 * footer, and maps each ListItem subtype to its own view type, layout and view holder. updateData
 * compares the current list with a new one through PriceDiffCallback, replaces the contents in
 * place and then lets DiffUtil send the change notifications. Price cells format the price and the
 * change percent, pick an icon from the symbol and a name from the cached language, and flash a
 * colored overlay once when an item is flagged as updated. Binding clears that flag, so the flash
 * does not repeat on a later bind.
 */
package ir.dorvebex

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs

/**
 * updateData mutates items in place, so the list handed in must be mutable and is the same list
 * the caller holds; both listeners may be set or replaced after construction.
 */
class PriceAdapter(
    private var items: MutableList<ListItem>,
    var onItemClickListener: ((CurrencyItem) -> Unit)? = null,
    var onSettingsClickListener: ((View) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType maps each ListItem subtype to one of these codes, and onCreateViewHolder
     * must build the matching holder for the same code, or the casts in onBindViewHolder fail.
     */
    companion object {
        const val VIEW_TYPE_TITLE = 0
        const val VIEW_TYPE_CURRENCY = 1
        const val VIEW_TYPE_HEADER = 2
        const val VIEW_TYPE_FOOTER = 3
    }

    /**
     * Locale.US symbols keep a comma as the grouping separator on any device locale; only the
     * thousands range of formatPrice uses this shared instance.
     */
    private val decimalFormat = DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US))

    fun updateData(newItems: List<ListItem>) {
        // The diff is computed before items is cleared because PriceDiffCallback holds this same
        // list as its old list; clearing first would diff against an empty list.
        val result = DiffUtil.calculateDiff(PriceDiffCallback(items, newItems))
        items.clear()
        items.addAll(newItems)
        // Notifications go out only after the contents are replaced, so the positions RecyclerView
        // receives match the new list.
        result.dispatchUpdatesTo(this)
    }

    override fun getItemViewType(position: Int): Int {
        // This when has no else branch, so it must cover every ListItem subtype; a new subtype
        // needs a branch here, in onCreateViewHolder and in onBindViewHolder.
        return when (items[position]) {
            is AppNameHeader -> VIEW_TYPE_HEADER
            is TitleItem -> VIEW_TYPE_TITLE
            is CurrencyItem -> VIEW_TYPE_CURRENCY
            is FooterItem -> VIEW_TYPE_FOOTER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app_header, parent, false)
                HeaderViewHolder(view)
            }
            VIEW_TYPE_TITLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_section_title, parent, false)
                TitleViewHolder(view)
            }
            VIEW_TYPE_CURRENCY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_price_grid, parent, false)
                PriceViewHolder(view)
            }
            VIEW_TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app_footer, parent, false)
                FooterViewHolder(view)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item) {
            is AppNameHeader -> {
                (holder as HeaderViewHolder).bind(item, onSettingsClickListener)
            }
            is TitleItem -> {
                (holder as TitleViewHolder).bind(item)
            }
            is CurrencyItem -> {
                val priceViewHolder = holder as PriceViewHolder
                priceViewHolder.bind(item)
                // The listener is set again on every bind, so a recycled row always reports its
                // current item; onItemClickListener is read at click time, so replacing it also
                // affects rows already bound.
                priceViewHolder.itemView.setOnClickListener {
                    onItemClickListener?.invoke(item)
                }
            }
            is FooterItem -> {
                (holder as FooterViewHolder).bind(item)
            }
        }
    }

    override fun getItemCount() = items.size

    // --- Header ViewHolder ---

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val settingsGear: View = view.findViewById(R.id.btn_settings_gear)

        fun bind(item: AppNameHeader, onSettingsClick: ((View) -> Unit)?) {
            // The callback passed in is captured at bind time, so a new onSettingsClickListener
            // reaches the header only after it is bound again; item is not read.
            settingsGear.setOnClickListener { onSettingsClick?.invoke(it) }
        }
    }

    // --- Footer ViewHolder ---

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val devName: TextView = view.findViewById(R.id.footer_dev_name)
        private val githubContainer: View = view.findViewById(R.id.github_link_container)

        fun bind(item: FooterItem) {
            // Developer name and GitHub link are always hidden
            devName.visibility = View.GONE
            githubContainer.visibility = View.GONE
        }
    }

    // --- Title ViewHolder ---

    class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleTextView: TextView = view.findViewById(R.id.section_title_textview)
        private val iconImageView: ImageView = view.findViewById(R.id.section_icon_imageview)
        private val updateTimeTextView: TextView = view.findViewById(R.id.section_update_time)

        fun bind(item: TitleItem) {
            val context = itemView.context
            titleTextView.text = item.title
            titleTextView.setTextColor(ContextCompat.getColor(context, item.colorResId))
            iconImageView.setImageResource(item.iconResId)
            // A null lastUpdated is passed on as an empty string.
            updateTimeTextView.text = NumberUtils.formatDynamicText(context, item.lastUpdated ?: "")
            titleTextView.typeface = FontUtils.getTypeface(context, "bold")
            updateTimeTextView.typeface = FontUtils.getTypeface(context, "regular")
        }
    }

    // --- Price ViewHolder ---

    inner class PriceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val iconImageView: ImageView = view.findViewById(R.id.item_icon)
        private val nameTextView: TextView = view.findViewById(R.id.item_name)
        private val symbolTextView: TextView = view.findViewById(R.id.item_symbol)
        private val changeTextView: TextView = view.findViewById(R.id.item_change_percent)
        private val priceTextView: TextView = view.findViewById(R.id.item_price)
        private val highlightOverlay: FrameLayout = view.findViewById(R.id.highlight_overlay)

        fun bind(item: CurrencyItem) {
            val context = itemView.context

            // ===== ICON LOADING =====
            // "try" is a Kotlin keyword and cannot be a resource name, so its drawable is "ic_try"
            val iconName = item.symbol.lowercase().let { if (it == "try") "ic_try" else it }
            // getIdentifier returns 0 when no drawable has that name. For example, symbol "USD"
            // looks up "usd", and a symbol with no drawable falls back to the platform help icon.
            val resId = context.resources.getIdentifier(iconName, "drawable", context.packageName)
            if (resId != 0) {
                iconImageView.setImageResource(resId)
            } else {
                iconImageView.setImageResource(android.R.drawable.ic_menu_help)
            }

            // ===== NAME, SYMBOL AND PRICE =====
            val lang = CacheManager.getLanguage(context)
            // Only the language value "fa" shows name; any other value shows name_en.
            nameTextView.text = if (lang == "fa") item.name else item.name_en
            symbolTextView.text = item.symbol.uppercase()

            val fullText = NumberUtils.formatDynamicText(context, formatPrice(item.price))
            val spannable = SpannableString(fullText)
            // Only the final suffix letter is drawn at half size, so "2.500M" keeps "2.500" at
            // full size and shrinks only "M".
            if (fullText.endsWith("M") || fullText.endsWith("K")) {
                val oneCharSize = RelativeSizeSpan(0.5f)
                spannable.setSpan(oneCharSize, fullText.length - 1, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            priceTextView.text = spannable

            nameTextView.typeface = FontUtils.getTypeface(context, "bold")
            symbolTextView.typeface = FontUtils.getTypeface(context, "regular")
            priceTextView.typeface = FontUtils.getTypeface(context, "semibold")
            changeTextView.typeface = FontUtils.getTypeface(context, "bold")

            // ===== CHANGE PERCENT DISPLAY =====
            val arrow = if (item.change_percent >= 0) "↑" else "↓"
            val absPercent = abs(item.change_percent)
            // The arrow carries the sign, so the absolute value is formatted; for example, -3.5
            // gives "↓3.50".
            val percentText = "$arrow${formatShortValue(absPercent)}"
            changeTextView.text = NumberUtils.formatDynamicText(context, percentText)
            val color = if (item.change_percent >= 0) android.R.color.holo_green_dark else android.R.color.holo_red_dark
            changeTextView.setTextColor(ContextCompat.getColor(context, color))

            // ===== HIGHLIGHT EFFECT (Directional) =====
            highlightOverlay.animate().cancel()

            if (item.isUpdated) {
                // The direction picks the flash drawable: positive uses the up one, negative the
                // down one, and zero the neutral one.
                val bgResId = when {
                    item.priceChangeDirection > 0 -> R.drawable.highlight_background_up
                    item.priceChangeDirection < 0 -> R.drawable.highlight_background_down
                    else -> R.drawable.highlight_background
                }

                highlightOverlay.setBackgroundResource(bgResId)
                highlightOverlay.visibility = View.VISIBLE
                highlightOverlay.alpha = 0f

                // The overlay fades in over 220 ms, then the nested end action fades it out over
                // 950 ms and hides it, about 1.17 s in all.
                highlightOverlay.animate()
                    .alpha(1f)
                    .setDuration(220)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .withEndAction {
                        highlightOverlay.animate()
                            .alpha(0f)
                            .setDuration(950)
                            .setInterpolator(DecelerateInterpolator())
                            .withEndAction {
                                highlightOverlay.visibility = View.GONE
                                highlightOverlay.alpha = 0f
                            }
                            .start()
                    }
                    .start()

                // The flag is cleared on the item object itself, so later binds of the same item,
                // such as after scrolling back, show no flash until something sets it again.
                item.isUpdated = false
            } else {
                highlightOverlay.visibility = View.GONE
                highlightOverlay.alpha = 0f
            }
        }

        private fun formatPrice(price: Int): String {
            // There are three ranges. From 1,000,000 the price is shown in millions with three
            // decimals, so 2,500,000 gives "2.500M". From 1,000 it is grouped, so 45,678 gives
            // "45,678". Below 1,000 it is plain digits.
            return if (price >= 1000000) {
                // Price in millions
                "${DecimalFormat("#,###.000", DecimalFormatSymbols.getInstance(Locale.US)).format(price / 1000000.0)}M"
            } else if (price >= 1000) {
                decimalFormat.format(price)
            } else {
                price.toString()
            }
        }

        private fun formatShortValue(value: Double): String {
            return when {
                // The thresholds match formatPrice but the precision differs: 2,000,000 gives
                // "2.0M" and 1,500 gives "1.500K".
                value >= 1_000_000 -> String.format(Locale.US, "%.1fM", value / 1_000_000)
                value >= 1_000 -> String.format(Locale.US, "%.3fK", value / 1_000)
                else -> String.format(Locale.US, "%.2f", value)
            }
        }
    }
}

/*
 * Lets the user pick which currency symbols one home-screen widget shows, then saves the choice
 * and refreshes that widget. The activity reads the widget id from its launching intent and lists
 * cached items whose rows add or remove symbols in selectedSymbols. On save it stores that set
 * under widget_<id> in WidgetPrefs, redraws the widget through SmartWidgetProvider and returns
 * RESULT_OK with the id.
 */
package ir.dorvebex

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WidgetConfigActivity : AppCompatActivity() {
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Starts empty on each launch, so a save stores only the boxes ticked in this session; rows
     * read it to restore their check state on rebind.
     */
    private val selectedSymbols = mutableSetOf<String>()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        val currentMode = CacheManager.getThemeMode(this)
        // Only THEME_DARK gives night mode; every other stored value, including unset ones,
        // falls back to day.
        AppCompatDelegate.setDefaultNightMode(
            if (currentMode != CacheManager.THEME_DARK) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES
        )

        // Set first so that leaving without saving reports a cancelled configuration, and the host
        // drops the new widget.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.activity_widget_config)

        val rootView = findViewById<View>(R.id.config_root_view)
        // Under edge-to-edge drawing, pads the top by the status bar height and the bottom by the
        // navigation bar height, keeping the side padding.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            view.setPadding(view.paddingLeft, systemBars.top, view.paddingRight, navBars.bottom)
            insets
        }

        appWidgetId = intent.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        // Without a valid widget id there is nothing to configure, so the activity closes with the
        // cancelled result already set.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish(); return
        }

        // Shown only on first creation, not again when the activity is recreated.
        if (savedInstanceState == null) {
            Toast.makeText(this, LocaleHelper.getString(this, R.string.widget_pinned_success_toast), Toast.LENGTH_LONG).show()
        }

        val title = findViewById<TextView>(R.id.config_title_textview)
        val btnSave = findViewById<Button>(R.id.btn_save_config)

        title.typeface = FontUtils.getTypeface(this, "bold")
        btnSave.typeface = FontUtils.getTypeface(this, "bold")

        val recyclerView = findViewById<RecyclerView>(R.id.config_recycler_view)
        // Items whose symbol is IR_GOLD_MELTED are left out of the choices; with no cached data
        // the list is simply empty.
        val allData = CacheManager.getMainData(this)?.filter { it.symbol != "IR_GOLD_MELTED" } ?: emptyList()

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = ConfigAdapter(allData) { symbol, isSelected ->
            if (isSelected) selectedSymbols.add(symbol) else selectedSymbols.remove(symbol)
        }

        btnSave.setOnClickListener { savePrefsAndFinish() }
    }

    /**
     * apply writes asynchronously but updates the in-memory preferences at once, so the widget
     * update right after it already sees the new set under a key such as widget_42.
     */
    private fun savePrefsAndFinish() {
        val prefs = getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE)
        prefs.edit().putStringSet("widget_$appWidgetId", selectedSymbols).apply()

        val appWidgetManager = AppWidgetManager.getInstance(this)
        SmartWidgetProvider.updateWidget(this, appWidgetManager, appWidgetId)

        val resultValue = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        setResult(RESULT_OK, resultValue)
        finish()
    }

    inner class ConfigAdapter(
        private val items: List<CurrencyItem>,
        private val onCheckChanged: (String, Boolean) -> Unit
    ) : RecyclerView.Adapter<ConfigAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.item_icon)
            val name: TextView = view.findViewById(R.id.item_name)
            val symbol: TextView = view.findViewById(R.id.item_symbol)
            val checkBox: CheckBox = view.findViewById(R.id.item_checkbox)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_config_currency, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            val context = holder.itemView.context
            val currentLang = CacheManager.getLanguage(context)

            val displayName = if (currentLang == "fa") item.name else item.name_en
            holder.name.text = displayName
            holder.symbol.text = WidgetUtils.formatSymbol(item.symbol)

            holder.name.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            holder.symbol.setTextColor(ContextCompat.getColor(context, R.color.text_secondary))

            holder.name.typeface = FontUtils.getTypeface(context, "bold")
            holder.symbol.typeface = FontUtils.getTypeface(context, "regular")

            val safeSymbol = item.symbol.lowercase()
            // Resource names can't be Java keywords, so TRY maps to ic_try and other symbols map
            // directly, e.g. USD to usd; a missing drawable gives id 0, which falls back to the
            // help icon.
            val cleanSymbol = if (safeSymbol == "try") "ic_try" else safeSymbol
            val resId = context.resources.getIdentifier(cleanSymbol, "drawable", context.packageName)
            holder.icon.setImageResource(if (resId != 0) resId else android.R.drawable.ic_menu_help)

            // A recycled row still holds the listener from its previous item; clearing it first
            // stops the isChecked assignment from adding or removing that old item's symbol.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = selectedSymbols.contains(item.symbol)

            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                onCheckChanged(item.symbol, isChecked)
            }

            // A tap on the row flips the checkbox through its listener, so the selection changes
            // exactly as it does with a direct tick.
            holder.itemView.setOnClickListener {
                holder.checkBox.isChecked = !holder.checkBox.isChecked
            }
        }
        override fun getItemCount() = items.size
    }
}

/*
 * Shows an app-update prompt as a bottom sheet. newInstance puts an UpdateConfig into the fragment
 * arguments, and onCreate reads it back. onViewCreated fills in the title and a changelog chosen
 * by language, then picks which update button to show from the app's install source and the store
 * apps present. Each button opens a link and dismisses the sheet only when the update is not
 * forced. A forced update also makes the sheet non-cancelable and hides the remind-later action.
 */
package ir.dorvebex

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class UpdateBottomSheet : BottomSheetDialogFragment() {

    /**
     * Null when the arguments are missing or hold no UpdateConfig; onViewCreated then only applies
     * fonts.
     */
    private var updateConfig: UpdateConfig? = null

    companion object {
        /**
         * The config travels in the arguments rather than a constructor so it survives recreation,
         * because the system restores arguments but rebuilds the fragment with its no-argument
         * constructor.
         */
        fun newInstance(config: UpdateConfig): UpdateBottomSheet {
            val fragment = UpdateBottomSheet()
            val args = Bundle()
            args.putSerializable("config", config)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        updateConfig = arguments?.getSerializable("config") as? UpdateConfig
        if (updateConfig?.isForced == true) {
            // Blocks back-press and outside-tap dismissal, so a forced update cannot be waved
            // away.
            isCancelable = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sheet_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = view.findViewById<TextView>(R.id.update_title)
        val changelog = view.findViewById<TextView>(R.id.update_changelog)
        val directBtn = view.findViewById<Button>(R.id.btn_update_direct)
        val bazaarBtn = view.findViewById<Button>(R.id.btn_update_bazaar)
        val myketBtn = view.findViewById<Button>(R.id.btn_update_market)
        val laterBtn = view.findViewById<TextView>(R.id.btn_update_later)

        updateConfig?.let { config ->
            val context = requireContext()
            val lang = CacheManager.getLanguage(context)
            
            title.text = getString(R.string.update_dialog_title, NumberUtils.formatDynamicText(context, config.versionName))
            
            // The English changelog is used only when the language is "en" and changelogEn is
            // non-empty; for example, lang "en" with changelogEn "" still shows changelog.
            val changelogText = if (lang == "en" && !config.changelogEn.isNullOrEmpty()) config.changelogEn else config.changelog
            changelog.text = changelogText
            
            FontUtils.applyFonts(view)

            // The installer package of this app comes from getInstallSourceInfo on API 30+ and
            // from the deprecated call below that; any exception yields null, which the branches
            // below treat as an unknown source.
            val installerName = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val source = context.packageManager.getInstallSourceInfo(context.packageName)
                    source.installingPackageName
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getInstallerPackageName(context.packageName)
                }
            } catch (e: Exception) {
                null
            }

            // Check which stores are installed
            val hasMyket = isPackageInstalled(context, "ir.mservices.myket")
            val hasBazaar = isPackageInstalled(context, "com.farsitel.bazaar")

            // A known install source decides first. Only when the source is unknown does an
            // installed store app decide, and the Myket check runs first, so with both apps
            // present myketBtn wins. If neither branch matches, the visibilities stay as the
            // layout sets them.
            if (installerName == "ir.mservices.myket" || (installerName == null && hasMyket)) {
                myketBtn.visibility = View.VISIBLE
                bazaarBtn.visibility = View.GONE
                directBtn.visibility = View.GONE
            } else if (installerName == "com.farsitel.bazaar" || (installerName == null && hasBazaar)) {
                bazaarBtn.visibility = View.VISIBLE
                myketBtn.visibility = View.GONE
                directBtn.visibility = View.GONE
            }

            directBtn.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(config.downloadUrl))
                startActivity(intent)
                // For a forced update the sheet stays open after the link opens, so it is still
                // there on return.
                if (!config.isForced) dismiss()
            }

            bazaarBtn.setOnClickListener {
                // A null or empty bazaarUrl falls back to a store deep link. If no app handles the
                // link, startActivity throws and the app's web page opens instead.
                val bazaarUri = if (!config.bazaarUrl.isNullOrEmpty()) config.bazaarUrl else "bazaar://details?id=ir.dorvebex"
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(bazaarUri))
                    startActivity(intent)
                } catch (e: Exception) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/ir.dorvebex"))
                    startActivity(intent)
                }
                if (!config.isForced) dismiss()
            }

            myketBtn.setOnClickListener {
                // Same fallback scheme as the bazaar button, using myketUrl, a myket deep link,
                // and then the web page.
                val myketUri = if (!config.myketUrl.isNullOrEmpty()) config.myketUrl else "myket://details?id=ir.dorvebex"
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(myketUri))
                    startActivity(intent)
                } catch (e: Exception) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://myket.ir/app/ir.dorvebex"))
                    startActivity(intent)
                }
                if (!config.isForced) dismiss()
            }

            // "Remind Me Later" logic
            if (config.isForced) {
                laterBtn.visibility = View.GONE
            } else {
                laterBtn.setOnClickListener {
                    // Records the current time in epoch milliseconds through CacheManager before
                    // closing.
                    CacheManager.saveUpdateRemindLaterTimestamp(requireContext(), System.currentTimeMillis())
                    dismiss()
                }
            }
        } ?: FontUtils.applyFonts(view)
    }

    /**
     * Returns true when the package manager resolves packageName, using PackageInfoFlags on API
     * 33+ and int flags before. Any exception, including a not-found package, gives false.
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(packageName, 0)
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}

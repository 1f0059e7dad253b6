/*
 * Shows a bottom sheet that asks the user to rate the app and sends them to an app store page.
 * Each of the three buttons stores a preference through CacheManager and then dismisses the sheet.
 * Only submit also calls openStoreRating. That method picks a store first by the package that
 * installed the app, then by which store app is present. Each store helper falls back from one
 * deep link to another, then to a web page, and openWebPage logs a failure instead of passing it
 * on.
 */
package ir.dorvebex

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class RatingBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.sheet_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fonts are applied once to the whole inflated tree, so every child view found below
        // already has them.
        FontUtils.applyFonts(view)

        val submitBtn = view.findViewById<Button>(R.id.btn_rating_submit)
        val remindLaterBtn = view.findViewById<Button>(R.id.btn_rating_later)
        val neverAgainBtn = view.findViewById<TextView>(R.id.btn_rating_never)

        // Captured once while the fragment is attached, so the click lambdas reuse it instead of
        // calling requireContext later, which throws once the fragment is detached.
        val context = requireContext()

        submitBtn.setOnClickListener {
            // Submit stores the same preference as the never-again button, and stores it before
            // the store is opened, so it is kept even if every store launch fails.
            CacheManager.setRatingNeverShowAgain(context)
            openStoreRating(context)
            dismiss()
        }

        remindLaterBtn.setOnClickListener {
            CacheManager.setRatingRemindLater(context)
            dismiss()
        }

        neverAgainBtn.setOnClickListener {
            CacheManager.setRatingNeverShowAgain(context)
            dismiss()
        }
    }

    companion object {
        /**
         * Lives in the companion so it can run from any Context without the sheet being shown.
         */
        fun openStoreRating(context: Context) {
            // Android 11+ uses getInstallSourceInfo and older releases the deprecated
            // getInstallerPackageName. Any exception, such as the package lookup failing, yields
            // null, so the choice falls through to the installed-app checks.
            val installer = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getInstallerPackageName(context.packageName)
                }
            } catch (e: Exception) {
                null
            }

            when {
                // The order decides the store. Example: the app was installed by the second store
                // and both store apps are present, so the second branch matches and the third is
                // never reached. A null installer, as with a manual install, skips both installer
                // branches.
                installer == "ir.mservices.myket" -> openMyketRating(context)
                installer == "com.farsitel.bazaar" -> openBazaarRating(context)
                isPackageInstalled(context, "ir.mservices.myket") -> openMyketRating(context)
                isPackageInstalled(context, "com.farsitel.bazaar") -> openBazaarRating(context)
                else -> openWebPage(context, "https://myket.ir/app/${context.packageName}")
            }
        }

        /**
         * getPackageInfo throws when the package is not found, and any exception is treated as not
         * installed.
         */
        private fun isPackageInstalled(context: Context, packageName: String): Boolean {
            return try {
                // Android 13+ needs the PackageInfoFlags overload. Flag 0 asks for no extra data,
                // since only existence matters here.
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

        private fun openBazaarRating(context: Context) {
            try {
                // The same details URI is tried with ACTION_EDIT first. If no activity takes it,
                // it is retried with ACTION_VIEW, and then the web page is opened.
                val intent = Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=${context.packageName}"))
                // setPackage limits resolution to that store app, so the deep link cannot open in
                // another handler.
                intent.setPackage("com.farsitel.bazaar")
                // NEW_TASK lets startActivity work from a Context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=${context.packageName}"))
                    intent.setPackage("com.farsitel.bazaar")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e2: Exception) {
                    openWebPage(context, "https://cafebazaar.ir/app/${context.packageName}")
                }
            }
        }

        private fun openMyketRating(context: Context) {
            try {
                // Tries the comment link first, then the details link, then the store web page.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("myket://comment?id=${context.packageName}"))
                intent.setPackage("ir.mservices.myket")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("myket://details?id=${context.packageName}"))
                    intent.setPackage("ir.mservices.myket")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e2: Exception) {
                    openWebPage(context, "https://myket.ir/app/${context.packageName}")
                }
            }
        }

        /**
         * There is no setPackage here, so any app that handles the URL may open it. Failure stops
         * here as a log entry.
         */
        private fun openWebPage(context: Context, url: String) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                Log.e("RatingBottomSheet", "Failed to open web URL", e)
            }
        }
    }
}

/*
 * Shows a settings bottom sheet with the app version, two external links and a manual update
 * check. The version text comes from package info, with a fixed fallback string if the lookup
 * throws. The update check swaps its button for a spinner and fetches the update config on the IO
 * dispatcher. It then returns to Main to restore the button. It either hands over to
 * UpdateBottomSheet when the server's version code is higher, or shows a toast.
 */
package ir.dorvebex

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sheet_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val versionText = view.findViewById<TextView>(R.id.settings_version)
        val githubLink = view.findViewById<View>(R.id.settings_github_link)
        val websiteLink = view.findViewById<View>(R.id.settings_website_link)
        val btnCheckUpdate = view.findViewById<MaterialButton>(R.id.btn_check_update)
        val updateProgress = view.findViewById<ProgressBar>(R.id.update_check_progress)

        FontUtils.applyFonts(view)

        // Set version
        try {
            // Both the real and the fallback text go through NumberUtils.formatDynamicText, so
            // they are formatted the same way.
            val packageManager = requireContext().packageManager
            val packageInfo = packageManager.getPackageInfo(requireContext().packageName, 0)
            val versionName = packageInfo.versionName
            val formattedText = "Version $versionName"
            versionText.text = NumberUtils.formatDynamicText(requireContext(), formattedText)
        } catch (e: Exception) {
            val fallbackText = "Version 1.4.1"
            versionText.text = NumberUtils.formatDynamicText(requireContext(), fallbackText)
        }

        // The fragment's startActivity launches from the host activity, so no NEW_TASK flag is
        // added.
        githubLink.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://github.com/ExampleDeveloper")
            startActivity(intent)
        }

        websiteLink.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://website.example")
            startActivity(intent)
        }

        btnCheckUpdate.setOnClickListener {
            checkForUpdateManually(btnCheckUpdate, updateProgress)
        }
    }

    /**
     * ctx is taken before the request and reused after it. If the fragment is already detached,
     * the method returns without touching the views.
     */
    private fun checkForUpdateManually(checkBtn: MaterialButton, progressView: ProgressBar) {
        val ctx = context ?: return
        checkBtn.isEnabled = false
        // The label is cleared while the spinner shows and is restored on both the success and the
        // exception paths.
        checkBtn.text = ""
        progressView.visibility = View.VISIBLE

        // execute() blocks until the response arrives, so the request runs on the IO dispatcher
        // and only the UI work switches to Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val apiService = ApiService.create()
                val response = apiService.getUpdateConfig().execute()

                withContext(Dispatchers.Main) {
                    // The sheet may be dismissed while the request runs. getString and dismiss
                    // need an attached fragment, so nothing is done once it is gone.
                    if (!isAdded) return@withContext
                    progressView.visibility = View.GONE
                    checkBtn.isEnabled = true
                    checkBtn.text = getString(R.string.check_for_updates)

                    // A non-success status and an empty body both lead to the same failure toast
                    // as an exception.
                    if (response.isSuccessful && response.body() != null) {
                        val config = response.body()!!
                        val packageManager = ctx.packageManager
                        val packageInfo = try { packageManager.getPackageInfo(ctx.packageName, 0) } catch (e: Exception) { null }
                        // From Android 9 longVersionCode is narrowed to Int. A failed lookup gives
                        // 0, so any positive server code counts as newer. Example: installed 12
                        // and server 13 shows the update sheet, while installed 12 and server 12
                        // shows the latest-version toast.
                        val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo?.longVersionCode?.toInt() ?: 0 else @Suppress("DEPRECATION") packageInfo?.versionCode ?: 0

                        if (config.versionCode > currentVersionCode) {
                            // Newer version available -> dismiss settings, show update
                            dismiss()
                            val bottomSheet = UpdateBottomSheet.newInstance(config)
                            activity?.supportFragmentManager?.let { fm ->
                                bottomSheet.show(fm, "UpdateBottomSheet")
                            }
                        } else {
                            Toast.makeText(ctx, getString(R.string.app_is_latest_version), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(ctx, getString(R.string.update_check_failed), Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Any exception, from the network call or while reading the response, restores the
                // button the same way as the normal path and shows the failure toast.
                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    progressView.visibility = View.GONE
                    checkBtn.isEnabled = true
                    checkBtn.text = getString(R.string.check_for_updates)
                    Toast.makeText(ctx, getString(R.string.update_check_failed), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}

/*
 * Runs after a widget is pinned. With a nonzero widget id it opens WidgetConfigActivity for that
 * widget. Otherwise, or if that launch throws, it shows a localized toast instead.
 */
package ir.dorvebex

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast

class PinWidgetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Zero is returned when the extra is missing, and it is treated as meaning there is no
        // widget.
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)

        if (appWidgetId != 0) {
            val configIntent = Intent(context, WidgetConfigActivity::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // NEW_TASK is needed because the activity is started from a receiver's context
                // rather than from an activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            try {
                context.startActivity(configIntent)
            } catch (e: Exception) {
                showToast(context)
            }
        } else {
            showToast(context)
        }
    }

    private fun showToast(context: Context) {
        // The toast is posted to the main looper so that it is shown on the UI thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, LocaleHelper.getString(context, R.string.widget_pinned_toast), Toast.LENGTH_LONG).show()
        }
    }
}

/*
 * Shows a bottom sheet about the widget and, where the launcher supports it, asks the system to
 * pin SmartWidgetProvider to the home screen. The pin request carries a broadcast PendingIntent
 * aimed at PinWidgetReceiver, which the system sends only once the widget is actually pinned.
 */
package ir.dorvebex

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.RequiresApi
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet with widget info and a button to pin the widget to the home screen.
 */
class WidgetInfoBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sheet_widget_info, container, false)
    }

    /**
     * requestPinAppWidget and isRequestPinAppWidgetSupported exist only from API 26.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FontUtils.applyFonts(view)
        val btnPin = view.findViewById<Button>(R.id.btn_pin_widget)
        val pinContainer = view.findViewById<View>(R.id.pin_widget_container)

        val context = requireContext()
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val widgetProvider = ComponentName(context, SmartWidgetProvider::class.java)

        if (appWidgetManager.isRequestPinAppWidgetSupported) {
            pinContainer?.visibility = View.VISIBLE

            btnPin?.setOnClickListener {
                val pinnedWidgetCallbackIntent = Intent(context, PinWidgetReceiver::class.java).apply {
                    action = "ir.dorvebex.ACTION_PIN_WIDGET_SUCCESS"
                }

                // FLAG_MUTABLE lets the system add the new widget's id to the callback intent;
                // with request code 0 and FLAG_UPDATE_CURRENT, repeated taps reuse one
                // PendingIntent.
                val successCallback = PendingIntent.getBroadcast(
                    context, 0, pinnedWidgetCallbackIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )

                appWidgetManager.requestPinAppWidget(widgetProvider, null, successCallback)
                dismiss()
            }
        } else {
            // Launchers that can't pin on request get no pin button at all.
            pinContainer?.visibility = View.GONE
        }
    }
}

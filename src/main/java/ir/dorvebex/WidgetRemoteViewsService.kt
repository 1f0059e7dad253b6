package ir.dorvebex

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Feeds the list widget's rows; SmartWidgetProvider binds widget_listview to this service.
 */
class WidgetRemoteViewsService : RemoteViewsService() {
    /**
     * Each call gets a new factory, and the binding intent is handed to it as received.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        WidgetRemoteViewsFactory(applicationContext, intent)
}

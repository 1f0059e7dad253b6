package ir.dorvebex

import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/**
 * Not a test: starts the app in Robolectric as a launcher would (FeeoApp, then MainActivity from
 * the manifest) against the rates API stand-in with the sample data, and prints what the screen
 * shows. Run it with `mvn test -Dtest=StartApp`.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = launchMain().get()
        idleUntil("prices") { items(activity).size > 1 }
        val list = activity.findViewById<RecyclerView>(R.id.main_recyclerview)
        val adapter = list.adapter!!
        println("\n${app.javaClass.simpleName} > ${activity.javaClass.simpleName} (${server.url()})")
        for (position in 0 until adapter.itemCount) {
            // Every row is bound into a new holder, so rows that are off screen are printed too.
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            println("  row $position: " + texts(holder.itemView).joinToString("  |  "))
        }
        // Any toast, such as a network error, is printed after the rows.
        if (ShadowToast.shownToastCount() > 0) println("  toast: " + ShadowToast.getTextOfLatestToast())
        println()
    }
}

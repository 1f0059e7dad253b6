package ir.dorvebex

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import ratesapi.RatesServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Base of the app's tests: the rates API stand-in from stubs/ on 127.0.0.1 with a copy of the
 * sample data, and the Robolectric host with its network up.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: RatesServer
    lateinit var dataDir: File
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // This must run before the app builds any HTTP client, so that Retrofit and OkHttp keep
        // the platform chosen here.
        androidHost()
        // Each test gets its own copy of stubs/data, so files one test edits or deletes never
        // reach another test.
        dataDir = Files.createTempDirectory("rates").toFile()
        File("stubs/data").copyRecursively(dataDir)
        // Port 0 asks for any free port, so the address can only be read back through url() once
        // the server has started.
        server = RatesServer(dataDir.toPath(), 0)
        server.start()
        // This property carries the server's address to the app and has to be set before anything
        // launches.
        System.setProperty("rates.api.url", server.url())
        networkOn(true)
    }

    /**
     * Activities are closed with their test: AppCompat recreates every live activity when the
     * night mode changes, and would reach those a former test left open.
     */
    @After
    fun stopServer() {
        // Activities close newest first. runCatching is per activity, so one that throws while
        // closing does not keep the rest open.
        controllers.reversed().filter { !it.get().isDestroyed }.forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
        dataDir.deleteRecursively()
    }

    /**
     * Counts the requests whose path ends with [suffix], for example "USD_1d.json".
     */
    fun requests(suffix: String) = server.requests.count { it.endsWith(suffix) }

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    private val controllers = mutableListOf<ActivityController<*>>()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup()

    fun launchMain(intent: Intent? = null) = launch(MainActivity::class.java, intent)

    /** Runs the main looper until [done] holds; network work finishes on other threads. */
    fun idleUntil(what: String, done: () -> Boolean) {
        // Up to 1000 rounds of about 10 ms each gives roughly ten seconds before the test fails.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // This real pause lets background threads finish, which idling the looper alone would
            // not allow.
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Moves the clock on, running what falls due. */
    fun advance(seconds: Long, millis: Long = 0) =
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds).plusMillis(millis))

    fun items(activity: MainActivity): List<ListItem> {
        // Reads PriceAdapter's private field "items" by reflection, so renaming that field breaks
        // every test that uses this.
        val adapter = activity.findViewById<RecyclerView>(R.id.main_recyclerview).adapter!!
        @Suppress("UNCHECKED_CAST")
        return PriceAdapter::class.java.getDeclaredField("items").apply { isAccessible = true }.get(adapter) as List<ListItem>
    }

    fun texts(view: View): List<String> = when {
        // A hidden or gone view adds nothing, and neither do any of its children.
        view.visibility != View.VISIBLE -> emptyList()
        // Empty texts are dropped, so rows compare by what a reader actually sees.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        fun networkOn(on: Boolean) {
            val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            // A new capabilities object starts empty. Without INTERNET, NetworkChecker reports
            // offline.
            val capabilities = ShadowNetworkCapabilities.newInstance()
            if (on) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            // Replaces the capabilities of the active network, which is the network NetworkChecker
            // reads.
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        }

        /**
         * Retrofit hands enqueue callbacks to the main thread only on a VM that names itself
         * Dalvik, which Robolectric's JVM does not; OkHttp keeps its plain JVM platform.
         */
        fun androidHost() {
            // Fixes OkHttp's platform while the VM still reports its real name, and OkHttp keeps
            // that choice from then on.
            okhttp3.internal.platform.Platform.get()
            val vm = System.getProperty("java.vm.name")
            System.setProperty("java.vm.name", "Dalvik")
            try {
                // Building one instance makes Retrofit pick and cache its Android platform, which
                // posts callbacks to the main looper.
                retrofit2.Retrofit.Builder().baseUrl("http://127.0.0.1/").build()
            } finally {
                // Restored so that no other code sees the faked name.
                System.setProperty("java.vm.name", vm)
            }
        }
    }
}

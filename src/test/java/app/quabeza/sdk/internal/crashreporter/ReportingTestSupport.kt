package app.quabeza.sdk.internal.crashreporter

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.quabeza.sdk.internal.QuabezaInitializer
import app.quabeza.stub.StubServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Start-up and waiting shared by the analytics, non-fatal and crash tests. */
internal object ReportingTestSupport {

    /**
     * The stand-in server, then the host process start: WorkManager's test driver and the SDK's
     * start-up initializer (called directly: androidx.startup runs it once per class loader, and
     * Robolectric shares that between tests).
     */
    fun startSdk(): Pair<StubServer, Application> {
        val server = StubServer().start()
        System.setProperty("quabeza.base_url", server.baseUrl)
        val app = ApplicationProvider.getApplicationContext<Application>()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        QuabezaInitializer().create(app)
        return server to app
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("gave up waiting for $what")
    }

    /** The items of every batch POSTed to [path], e.g. the "events" of the analytics uploads. */
    fun StubServer.posted(path: String, listKey: String): List<JsonObject> =
        requests.filter { it.method == "POST" && it.path == path }
            .flatMap { Json.parseToJsonElement(it.body).jsonObject[listKey]!!.jsonArray }
            .map { it.jsonObject }
}

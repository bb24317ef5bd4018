package app.quabeza.sdk

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Application
import android.content.Context
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import android.view.accessibility.AccessibilityManager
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
import org.robolectric.util.ReflectionHelpers

/** Start-up, waiting and the system's accessibility settings, shared by the tests. */
internal object TestSupport {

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

    fun waitFor(what: String = "the condition", condition: () -> Boolean) {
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

    /** Lists the SDK's accessibility service of [packageName] as enabled, as the system settings would. */
    fun enableAccessibilityService(context: Context, packageName: String = context.packageName) {
        val info = AccessibilityServiceInfo()
        ReflectionHelpers.setField(info, "mResolveInfo", ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply {
                this.packageName = packageName
                name = "app.quabeza.sdk.internal.QuabezaAccessibilityService"
            }
        })
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        shadowOf(manager).setEnabledAccessibilityServiceList(listOf(info))
    }
}

package app.quabeza.example

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.quabeza.sdk.R
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.stub.StubServer
import java.io.File
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/**
 * Runs the example host app under Robolectric against the stand-in backend and prints what the SDK
 * did. Robolectric and this class play the Android system's part (process start, WorkManager,
 * accessibility settings); ExampleActivity plays the partner app's.
 * Start: mvn -q test -Dtest=ExampleHostApp
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHostApp {

    @Test
    fun run() {
        val server = StubServer().start()
        System.setProperty("quabeza.base_url", server.baseUrl)
        println("== stand-in backend at ${server.baseUrl}")
        val app = ApplicationProvider.getApplicationContext<Application>()

        // Process start: WorkManager (test driver) and the providers of the merged manifest.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The icon a device shows for any installed app (Robolectric has none unless given one).
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.rgb(0, 120, 215)))
        // The device's Settings app, which answers the accessibility settings intent.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Settings" } },
        )
        printAndroidLog("after process start")

        val client = Json.parseToJsonElement(File("stubs/data/clients.json").readText()).jsonArray.first().jsonObject
        val intent = Intent(app, ExampleActivity::class.java)
            .putExtra(ExampleActivity.EXTRA_CLIENT_ID, client["client_id"]!!.jsonPrimitive.content)
            .putExtra(ExampleActivity.EXTRA_AUTH_TOKEN, client["auth_token"]!!.jsonPrimitive.content)
        println("== launching ExampleActivity")
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        waitFor("initialize to schedule the client config sync") { uniqueWork(app, CONFIG_WORK).isNotEmpty() }
        printWork(app)

        println("== tap: ${activity.accessibilityButton.text}")
        activity.accessibilityButton.performClick()
        println("   unmetRequirements: ${QuabezaCSDK.unmetRequirements()}")

        runWork(app, uniqueWork(app, CONFIG_WORK).first())
        println("   campaignId: ${QuabezaCSDK.campaignId}")

        println("== tap: ${activity.onboardingButton.text}")
        activity.onboardingButton.performClick()
        idleMain()
        val started = shadowOf(activity).nextStartedActivity
        ShadowAlertDialog.getLatestAlertDialog()?.let { println("   dialog: ${shadowOf(it).message}") }
        if (started?.component != null) {
            println("   the SDK opened ${started.component!!.className}")
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(started.component!!.className) as Class<Activity>
            val onboarding = Robolectric.buildActivity(screen, started).setup()
            println("== the user taps the onboarding's main button through the slides")
            val button = onboarding.get().findViewById<View>(R.id.onboarding_primary_button)!!
            var settings: Intent? = null
            repeat(8) {
                if (settings == null) {
                    button.performClick()
                    idleMain()
                    settings = shadowOf(onboarding.get()).nextStartedActivity
                }
            }
            println("   the SDK opened ${settings?.action}")
            onboarding.pause().stop()
            println("== the user turns the SDK's accessibility service on in the system settings and goes back")
            enableAccessibilityService(app)
            onboarding.restart().resume()
            idleMain()
        } else {
            println("== the user turns the SDK's accessibility service on in the system settings")
            enableAccessibilityService(app)
        }
        println("== tap: ${activity.accessibilityButton.text}")
        activity.accessibilityButton.performClick()
        println("   unmetRequirements: ${QuabezaCSDK.unmetRequirements()}")

        waitFor("the data sync to be scheduled") { uniqueWork(app, DATA_WORK).isNotEmpty() }
        uniqueWork(app, DATA_WORK).firstOrNull()?.let { runWork(app, it) }
        allWork(app).filter { it.state == WorkInfo.State.ENQUEUED && it.id !in ran }.forEach { runWork(app, it) }
        printWork(app)
        println("== requests seen by the stand-in backend")
        server.requests.forEach { println("   ${it.method} ${it.path}${it.query?.let { q -> "?$q" } ?: ""}") }
        server.stop()
    }

    /** WorkManager's test driver releases the work's delays and constraints; its run is awaited. */
    private fun runWork(context: Context, info: WorkInfo) {
        println("== WorkManager runs ${nameOf(info)}")
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        runCatching { driver.setInitialDelayMet(info.id) }
        if (!ran.add(info.id)) driver.setPeriodDelayMet(info.id)
        driver.setAllConstraintsMet(info.id)
        waitFor("${nameOf(info)} to run") {
            val now = WorkManager.getInstance(context).getWorkInfoById(info.id).get()!!
            now.state.isFinished ||
                now.state == WorkInfo.State.ENQUEUED && now.nextScheduleTimeMillis > info.nextScheduleTimeMillis
        }
    }

    private val ran = mutableSetOf<UUID>()

    private fun allWork(context: Context) =
        WorkManager.getInstance(context).getWorkInfos(WorkQuery.fromStates(*WorkInfo.State.values())).get()

    private fun nameOf(info: WorkInfo) = info.tags.firstOrNull { it.contains('.') }?.substringAfterLast('.') ?: "${info.id}"

    private fun uniqueWork(context: Context, name: String) =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()

    private fun printWork(context: Context) {
        println("== work enqueued with WorkManager")
        allWork(context).forEach { println("   ${nameOf(it)}: ${it.state}, run here: ${it.id in ran}") }
    }

    private fun printAndroidLog(title: String) {
        println("== android log ($title)")
        ShadowLog.getLogsForTag("Acme").forEach { println("   ${it.msg}") }
    }

    private fun enableAccessibilityService(context: Context) {
        val info = AccessibilityServiceInfo()
        ReflectionHelpers.setField(info, "mResolveInfo", ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply {
                packageName = context.packageName
                name = "app.quabeza.sdk.internal.QuabezaAccessibilityService"
            }
        })
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        shadowOf(manager).setEnabledAccessibilityServiceList(listOf(info))
    }

    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            idleMain()
            if (condition()) return
            Thread.sleep(50)
        }
        println("   (gave up waiting for $what)")
    }

    private companion object {
        const val CONFIG_WORK = "client-config-sync-worker"
        const val DATA_WORK = "data-sync-worker"
    }
}

/*
 * Drives an uncaught exception raised inside the SDK on an ordinary app thread through the whole
 * crash path. The installed QuabezaCrashHandler must pass the exception on to the handler that was
 * set before it. It must also store the crash in CrashStorage and enqueue a unique upload work.
 * That work posts the crash to the errors endpoint and then clears the stored copy. The
 * WorkManager test driver releases the upload's constraints and initial delay by hand, so the run
 * ends inside the test. The process-wide default handler is swapped for a recording lambda before
 * the SDK starts and restored in finally.
 */
package app.quabeza.sdk.internal.crashreporter

import android.content.ActivityNotFoundException
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.quabeza.example.ExampleActivity
import app.quabeza.sdk.TestSupport.posted
import app.quabeza.sdk.TestSupport.startSdk
import app.quabeza.sdk.TestSupport.waitFor
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.sdk.internal.Deps
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {

    @Test
    fun sdkCrashOnAnAppThreadIsStoredThenUploadedAndDeleted() {
        // The default handler is global JVM state shared by every test in the process, so it is
        // kept here and restored in finally.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // A blocking queue lets the test wait for the forwarded call, which arrives on the
        // crashing thread rather than on the test thread.
        val seenByPrevious = LinkedBlockingQueue<Pair<Thread, Throwable>>()
        // This must be set before startSdk, so that the SDK's handler finds this lambda as the
        // previous handler it forwards to.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> seenByPrevious.add(thread to e) }
        // As in a new process: the handler has not been installed yet.
        ReflectionHelpers.getStaticField<AtomicBoolean>(QuabezaCrashHandler::class.java, "installed").set(false)
        // startSdk returns the stub server and the Application. The crash handler must already be
        // installed once it returns, as the next line checks.
        val (server, app) = startSdk()
        try {
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() is QuabezaCrashHandler)
            // goToToAccessibilitySettings needs an activity to launch from, so a real one is built
            // and taken through setup.
            val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
            // Startup stores the credentials asynchronously, so the test polls hasCredentials
            // before it triggers the crash.
            waitFor("the credentials") { Deps.sdkConfig.hasCredentials() }

            // No system settings screen here: the SDK's startActivity throws on the app's thread.
            shadowOf(app).checkActivities(true)
            // The call runs on a plain, named thread, not the main looper, so the exception
            // escapes as an uncaught one. The thread name can then be matched in storage and in
            // the uploaded context.
            val appThread = Thread({ QuabezaCSDK.goToToAccessibilitySettings(activity) }, "example-app-worker")
            appThread.start()
            appThread.join()
            // Waits up to five seconds for the forwarded call. If the handler never forwards it,
            // poll returns null and the !! fails the test.
            val (thread, crash) = seenByPrevious.poll(5, TimeUnit.SECONDS)!!
            assertEquals(appThread, thread)
            assertTrue(crash is ActivityNotFoundException)
            // single() also requires exactly one pending crash, so a leftover crash from an
            // earlier run fails here.
            val stored = CrashStorage.loadPendingCrashes(app).single()
            assertEquals("example-app-worker", stored.threadName)
            assertEquals(ActivityNotFoundException::class.java.name, stored.exceptionType)

            val workManager = WorkManager.getInstance(app)
            // A local function re-reads the unique work on every call, so each waitFor round sees
            // newly enqueued entries.
            fun work() = workManager.getWorkInfosForUniqueWork("CRASH_UPLOAD_WORKER").get()
            waitFor("the crash upload work") { work().isNotEmpty() }
            val id = work().single().id
            // The test WorkManager holds the work ENQUEUED until both its constraints and its
            // initial delay are marked as met.
            WorkManagerTestInitHelper.getTestDriver(app)!!.run {
                setAllConstraintsMet(id)
                setInitialDelayMet(id)
            }
            waitFor("the crash upload") { workManager.getWorkInfoById(id).get()!!.state == WorkInfo.State.SUCCEEDED }
            // Picks the one posted error whose id equals the stored crashId. single() fails if
            // none match or if several do.
            val sent = server.posted("/api/v1/errors", "errors").single { it["id"]!!.jsonPrimitive.content == stored.crashId }
            assertEquals("fatal", sent["severity"]!!.jsonPrimitive.content)
            assertEquals(ActivityNotFoundException::class.java.name, sent["type"]!!.jsonPrimitive.content)
            assertEquals("example-app-worker", sent["context"]!!.jsonObject["thread_name"]!!.jsonPrimitive.content)
            // The uploaded stack trace must name the SDK method that threw.
            assertTrue(sent["stack_trace"]!!.jsonPrimitive.content.contains("goToToAccessibilitySettings"))
            // A successful upload removes the crash from pending storage.
            assertTrue(CrashStorage.loadPendingCrashes(app).isEmpty())
        } finally {
            // Runs even when an assertion fails, so later tests get the original handler back.
            Thread.setDefaultUncaughtExceptionHandler(before)
            server.stop()
        }
    }
}

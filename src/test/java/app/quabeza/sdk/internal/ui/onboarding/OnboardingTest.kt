/*
 * Drives OnboardingActivity under Robolectric from the SDK's public entry points. For each test it
 * starts the SDK with a synchronous test WorkManager, clears preferences, records every
 * QuabezaEvent and builds a plain host Activity. openOnboarding calls an entry point, takes the
 * Intent it started from the host, and builds the real activity from it. next clicks the primary
 * button and idles the main looper, so pager moves and posted work run. The tests cover the four
 * slides through to the finish once the accessibility service is on, back and close, version 1
 * styling JSON, gradient serialization, and the refusal dialogs shown instead.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.quabeza.sdk.R
import app.quabeza.sdk.TestSupport.enableAccessibilityService
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.sdk.external.QuabezaEvent
import app.quabeza.sdk.external.QuabezaEventListener
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.QuabezaInitializer
import app.quabeza.sdk.internal.data.local.DynamicConfig
import java.time.Duration
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Filled in arrival order by the listener registered in startProcess.
     */
    private val events = mutableListOf<QuabezaEvent>()
    private lateinit var host: Activity

    @Before
    fun startProcess() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // Preferences are cleared after startup, so no credentials or config from earlier tests
        // remain.
        QuabezaInitializer().create(app)
        Deps.sharedPrefs.edit().clear().commit()
        QuabezaCSDK.registerEventListener(object : QuabezaEventListener {
            override fun onQuabezaEvent(event: QuabezaEvent) { events += event }
        })
        // Robolectric answers getApplicationIcon(packageName) only for icons set on its package manager.
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
        // Entry points start activities from this host, and shadowOf(host).nextStartedActivity
        // reads them back.
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun `showOnboarding runs the four slides, hands over to settings and finishes once the service is on`() {
        // Credentials and a campaign must be stored first. Without them the entry points show a
        // refusal dialog instead.
        storeCredentialsAndCampaign()
        val controller = openOnboarding { QuabezaCSDK.showOnboarding(host) }
        val activity = controller.get()
        // The app label appears in several slide texts checked below.
        val label = app.applicationInfo.loadLabel(app.packageManager).toString()
        // Opening the onboarding emits ONBOARDING_STARTED and nothing else.
        assertEquals(listOf(QuabezaEvent.ONBOARDING_STARTED), events)
        assertEquals(label, text(activity, R.id.first_slide_title_textView))

        next(activity)
        assertEquals(1, activity.pager().currentItem)
        assertTrue(text(activity, R.id.body1_textView).startsWith(label))
        next(activity)
        assertEquals("Turn on $label in Settings", text(activity, R.id.third_slide_title_textView))
        assertEquals("Tap Downloaded apps and find $label", text(activity, R.id.third_slide_first_textView))
        next(activity)
        assertEquals("Use $label", text(activity, R.id.bottom_appName_textView))

        // The last slide's button opens the accessibility settings; back without the service on, it stays.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Settings" } },
        )
        next(activity)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // pause and resume stand for coming back from settings. With the service still off, the
        // activity stays open.
        controller.pause().resume()
        assertFalse(activity.isFinishing)

        // The button is pressed once more before the service is enabled, so the next resume finds
        // the service on.
        next(activity)
        enableAccessibilityService(app)
        controller.pause().resume()
        // On resume, the activity sees the service on and finishes itself.
        assertTrue(activity.isFinishing)
        assertEquals(listOf(QuabezaEvent.ONBOARDING_STARTED, QuabezaEvent.ONBOARDING_FINISHED), events)
        assertTrue(Deps.sdkConfig.isOnboardingFinished)
        // Finishing also enqueues the data sync, which may happen asynchronously, so the test
        // polls for it.
        waitFor { Deps.workManager!!.getWorkInfosForUniqueWork("data-sync-worker").get().isNotEmpty() }
    }

    @Test
    fun `more details overlay, back and close on the first slide, which abandons`() {
        storeCredentialsAndCampaign()
        // goToToAccessibilityOnboarding opens the same activity as showOnboarding.
        val activity = openOnboarding { QuabezaCSDK.goToToAccessibilityOnboarding(host) }.get()
        val overlay = activity.findViewById<View>(R.id.onboarding_more_details_overlay)!!

        next(activity)
        // The more-details button is pressed on the second slide.
        activity.findViewById<View>(R.id.moreDetails_button)!!.performClick()
        assertEquals(View.VISIBLE, overlay.visibility)
        // The first back closes the overlay instead of paging.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, overlay.visibility)
        // The second back returns to slide 0.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(0, activity.pager().currentItem)

        // Closing on the first slide gives ONBOARDING_ABANDONED instead of ONBOARDING_FINISHED.
        activity.findViewById<View>(R.id.onboarding_close_imageView)!!.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(listOf(QuabezaEvent.ONBOARDING_STARTED, QuabezaEvent.ONBOARDING_ABANDONED), events)
    }

    @Test
    fun `showOnboarding with a version 1 styling JSON replaces the default look`() {
        storeCredentialsAndCampaign()
        val plain = openOnboarding { QuabezaCSDK.showOnboarding(host) }.get()
        // Without styling, the ripple's content layer is the default StateListDrawable.
        assertTrue(primaryBackground(plain) is StateListDrawable)

        val styled = openOnboarding { QuabezaCSDK.showOnboarding(host, V1_JSON) }.get()
        // With styling, the primary button is a ShapeDrawable in STYLE's
        // button_primary_back_color.
        assertEquals(Color.parseColor("#00AA55"), (primaryBackground(styled) as ShapeDrawable).paint.color)
        // accent_color from STYLE becomes the active indicator colour.
        assertEquals(Color.parseColor("#AA0055"), styled.getColorScheme().activeIndicatorColor)
    }

    @Test
    fun `a gradient colour of the styling encodes and decodes again`() {
        // The cast fails if schema_version 1 parses to any other decorator type.
        val styling = parseOnboardingDecorator(V1_JSON) as OnboardingDecoratorDto.OnboardingV1Decorator
        val gradient = styling.uiModeStyling.lightStyling.illustrationTintColor
        val json = Json.encodeToString(OnboardingColor.serializer(), gradient)
        // Equal before and after shows the serializer round-trips a gradient colour unchanged.
        assertEquals(gradient, Json.decodeFromString(OnboardingColor.serializer(), json))
    }

    @Test
    fun `refusals show the C201, C204 and C202 dialogs instead of the onboarding`() {
        // With no credentials at all, the code is C201.
        assertEquals("(C201)", refusal())
        // An empty campaign id gives C204.
        storeCredentialsAndCampaign(campaignId = "")
        assertEquals("(C204)", refusal())
        storeCredentialsAndCampaign()
        // With the service already on, the code is C202.
        enableAccessibilityService(app)
        assertEquals("(C202)", refusal())
        // Refusals emit no events.
        assertTrue(events.isEmpty())
    }

    /**
     * Calls showOnboarding, asserts that no activity was started, and returns the last
     * space-separated word of the latest alert dialog's message. For example, a message ending in
     * "(C201)" returns "(C201)".
     */
    private fun refusal(): String {
        QuabezaCSDK.showOnboarding(host)
        assertNull(shadowOf(host).nextStartedActivity)
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        return message.substringAfterLast(' ')
    }

    private fun openOnboarding(show: () -> Unit): ActivityController<OnboardingActivity> {
        show()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, intent.component!!.className)
        // setup takes the activity through create, start and resume. idle then runs posted
        // main-looper work.
        return Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().also { idle() }
    }

    private fun next(activity: OnboardingActivity) {
        activity.getPrimaryButton()!!.performClick()
        idle()
    }

    private fun OnboardingActivity.pager() = findViewById<ViewPager2>(R.id.onboarding_viewPager)!!

    private fun text(activity: OnboardingActivity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    /**
     * The primary button's background is a RippleDrawable. Layer 0 is the content drawable whose
     * type and colour the styling test checks.
     */
    private fun primaryBackground(activity: OnboardingActivity) =
        (activity.getPrimaryButton()!!.background as RippleDrawable).getDrawable(0)

    /**
     * The default campaign is camp-1. Passing an empty id gives the case that shows C204. The
     * other DynamicConfig fields are zero, empty or null.
     */
    private fun storeCredentialsAndCampaign(campaignId: String = "camp-1") {
        Deps.sdkConfig.setClientId("client-1")
        Deps.sdkConfig.setAuthToken("token-1")
        Deps.sdkConfig.setDynamicConfig(
            DynamicConfig(
                campaignId = campaignId, dataRefreshPeriodMillis = 86_400_000, dataRefreshDelayMillis = 0,
                configRefreshDelayMillis = 0, analyticsUrlPath = "", overrides = emptyMap(), apiConfig = null,
                analyticsConfig = null, privacyPolicyUrl = "", commerceExcludedDomains = emptyList(),
                errorsConfig = null, featureConfig = null,
            )
        )
    }

    /**
     * Runs main-looper tasks that fall due within one second of simulated time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Up to 200 rounds, each idling the main looper and then sleeping 25 ms, which is roughly five
     * seconds of wall time. It throws AssertionError if the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not met in time")
    }

    private companion object {
        /**
         * Used for both the dark and the light styling of V1_JSON. The illustration colour is a
         * two-stop linear gradient.
         */
        const val STYLE = """{"button_primary_back_color":{"hex":"#00AA55"},"button_primary_text_color":{"hex":"#FFFFFF"},
            "button_secondary_back_color":{"hex":"#F1F2F9"},"button_secondary_text_color":{"hex":"#1A1B24"},
            "button_tertiary_text_color":{"hex":"#AA0055"},"accent_color":{"hex":"#AA0055"},
            "illustration_color":{"type":"gradient","colors":{"type":"linear","stops":[{"location":0,"hex":"#AA0055"},
            {"location":1,"hex":"#00AA55"}],"start_point":{"x":0,"y":0},"end_point":{"x":1,"y":1}}},
            "illustration_shadow":{"hex":"#AA0055","radius":20,"point":{"x":0,"y":0}}}"""
        /**
         * schema_version "1" selects OnboardingV1Decorator, and the button radii go in
         * shape_styling.
         */
        const val V1_JSON = """{"schema_version":"1","content":{"program_name":"Deal Finder"},
            "ui_styling":{"dark_styling":$STYLE,"light_styling":$STYLE},
            "shape_styling":{"button_primary_radius":8,"button_secondary_radius":8}}"""
    }
}

/*
 * Runs the onboarding as a ViewPager2 over slides built and sorted in onCreate. A single primary
 * button and a single skip button are shared by all slides, and onSlideChanged rewrites their text
 * and the surrounding visibility for each position. proceed either moves to the next page or, on
 * the last one, sets settingsRequested and opens the accessibility settings. That flag survives
 * recreation through the saved state, and onResume consumes it to check the result. Back presses
 * close the overlay first, then step back a page, then abandon. programmaticPageChange keeps
 * button-driven moves out of the swipe analytics.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.content.Intent
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnLayout
import androidx.viewpager2.widget.ViewPager2
import app.quabeza.sdk.R
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.sdk.external.QuabezaEvent
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.OnboardingAnalytics

/**
 * Four slides in a ViewPager2; the last one hands over to the system accessibility settings, and
 * onResume finishes the onboarding once the service is enabled.
 */
internal class OnboardingActivity : AppCompatActivity(), OnSlideButtonTapListener {

    /**
     * Read lazily, so Deps.onboarding is first fetched inside onCreate by the illustration call,
     * not when the activity object is constructed.
     */
    private val decorator by lazy { Deps.onboarding }

    /**
     * slides and these views are all assigned in onCreate. The getters and callbacks below depend
     * on onCreate having run first, otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var slides: List<OnboardingSlide>
    private lateinit var viewPager: ViewPager2
    private lateinit var primaryButton: Button
    private lateinit var skipButton: Button
    private lateinit var abandonButton: View
    private lateinit var indicatorsLayout: View
    private lateinit var illustrationImageView: ImageView
    private lateinit var moreDetailsOverlay: View
    /**
     * Tracks the visible overlay so that a back press closes it before it moves between pages.
     */
    private var overlayViewType: OnboardingOverlayViewType? = null

    // -1 until the first page is selected.
    private var selectedPosition = -1

    // Set when a button or back press changes the page, so onSlideChanged does not log a swipe.
    private var programmaticPageChange = false

    // Set from the hand-over to the accessibility settings until the user comes back.
    private var settingsRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quabeza_activity_onboarding)
        // Restored so that a settings hand-over which outlives a configuration change or process
        // death is still checked in onResume.
        settingsRequested = savedInstanceState?.getBoolean(KEY_SETTINGS_REQUESTED) ?: false

        // Sorting by slideIndex.order makes list position, pager position and the index used by
        // onSlideChanged agree. The first slide sets hasIndicator to false.
        slides = listOf(
            OnboardingSlide(
                slideIndex = OnboardingSlideIndex.FIRST,
                hasIndicator = false,
                layout = R.layout.quabeza_onboarding_first_slide,
                primaryButtonTextRes = R.string.quabeza_onboarding_get_started,
            ),
            OnboardingSlide(
                slideIndex = OnboardingSlideIndex.SECOND,
                layout = R.layout.quabeza_onboarding_second_slide,
                primaryButtonTextRes = R.string.quabeza_onboarding_continue,
                secondaryButtonTextRes = R.string.quabeza_onboarding_not_now,
            ),
            OnboardingSlide(
                slideIndex = OnboardingSlideIndex.THIRD,
                layout = R.layout.quabeza_onboarding_third_slide,
                primaryButtonTextRes = R.string.quabeza_onboarding_next,
                secondaryButtonTextRes = R.string.quabeza_onboarding_not_now,
            ),
            OnboardingSlide(
                slideIndex = OnboardingSlideIndex.FORTH,
                layout = R.layout.quabeza_onboarding_forth_slide,
                primaryButtonTextRes = R.string.quabeza_onboarding_go_to_settings,
                secondaryButtonTextRes = R.string.quabeza_onboarding_not_now,
            ),
        ).sortedWith(OnboardingSlideOrderComparator())

        val indicatorsLayout = findViewById<LinearLayout>(R.id.onboarding_indicators_layout)
        this.indicatorsLayout = indicatorsLayout
        // Converts dp to pixels. At density 2.0 the 8 dp dot becomes 16 px, and each side margin
        // is half of that, 8 px, so neighbouring dots sit 16 px apart.
        val indicatorSize = (INDICATOR_SIZE_DP * resources.displayMetrics.density).toInt()
        val indicators = slides
            .filter { it.hasIndicator }
            .sortedWith(OnboardingSlideOrderComparator())
            .map { slide ->
                ImageView(this).apply {
                    setImageDrawable(ShapeDrawable(OvalShape()).apply {
                        intrinsicWidth = indicatorSize
                        intrinsicHeight = indicatorSize
                    })
                    layoutParams = LinearLayout.LayoutParams(indicatorSize, indicatorSize).apply {
                        marginStart = indicatorSize / 2
                        marginEnd = indicatorSize / 2
                    }
                    // Each dot is added to the row and stored on its slide as indicatorImageView,
                    // which ties the dot to its slide for later colouring.
                    indicatorsLayout.addView(this)
                    slide.indicatorImageView = this
                }
            }

        primaryButton = findViewById<Button>(R.id.onboarding_primary_button)
        skipButton = findViewById<Button>(R.id.onboarding_skip_button)
        abandonButton = findViewById<View>(R.id.onboarding_abandon_button)
        illustrationImageView = findViewById<ImageView>(R.id.onboarding_illustration_imageView)
        moreDetailsOverlay = findViewById<View>(R.id.onboarding_more_details_overlay)

        // These backgrounds are sized to the button, so they are built once layout has given the
        // button its width and height. Built earlier, they would see 0 by 0.
        primaryButton.doOnLayout { it.background = decorator.createGradientButtonDrawable(it.width, it.height) }
        skipButton.doOnLayout { it.background = decorator.createNeutralButtonDrawable(it.width, it.height) }
        illustrationImageView.setImageDrawable(decorator.createIllustration())
        skipButton.setOnClickListener {
            OnboardingAnalytics.logNotNow()
            abandon()
        }
        findViewById<View>(R.id.onboarding_more_details_close_button).setOnClickListener {
            OnboardingAnalytics.logMoreDetailsClose()
            setOverlayViewType(null)
        }
        findViewById<View>(R.id.onboarding_more_details_ack_button).setOnClickListener {
            OnboardingAnalytics.logMoreDetailsAck()
            setOverlayViewType(null)
        }
        // The callback is registered with this activity as its lifecycle owner. It replaces the
        // default finish-on-back with onBackFromOs while the activity is started.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBackFromOs()
        })

        viewPager = findViewById<ViewPager2>(R.id.onboarding_viewPager)
        // The adapter gets the sorted slides and this activity as the listener for taps inside
        // slides.
        viewPager.adapter = OnboardingSlideAdapter(slides.sortedWith(OnboardingSlideOrderComparator()), this)
        viewPager.registerOnPageChangeCallback(OnboardingPageChangeCallback(indicators, this))

        // This runs only on a fresh start. A recreated activity has a saved bundle, so the offer
        // and ONBOARDING_STARTED are not reported a second time.
        if (savedInstanceState == null) {
            OnboardingAnalytics.logOfferShown()
            QuabezaCSDK.onQuabezaEvent(QuabezaEvent.ONBOARDING_STARTED)
        }
    }

    override fun onResume() {
        super.onResume()
        // Ordinary resumes, including the first one after onCreate, stop here. Only a return from
        // the settings hand-over continues past this check.
        if (!settingsRequested) return
        // The flag is cleared before the check, so a later resume does not log a second return
        // even when the service is still off.
        settingsRequested = false
        OnboardingAnalytics.logBackToApp()
        val granted = QuabezaCSDK.isAccessibilityServiceEnabled()
        OnboardingAnalytics.logPermissionResult(granted)
        // When access is not granted the activity stays open on its current page, so the user can
        // try again.
        if (granted) {
            Deps.sdkConfig.setOnboardingFinished(true)
            QuabezaCSDK.onQuabezaEvent(QuabezaEvent.ONBOARDING_FINISHED)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_SETTINGS_REQUESTED, settingsRequested)
    }

    /**
     * Handles taps coming from inside the slide layouts. Any other button id falls through the
     * when and is ignored.
     */
    override fun onSlideButtonTap(slideIndex: Int, buttonIdRes: Int) {
        when (buttonIdRes) {
            R.id.onboarding_close_imageView -> {
                OnboardingAnalytics.logClose()
                abandon()
            }

            R.id.moreDetails_button -> {
                OnboardingAnalytics.logMoreDetailsShow()
                setOverlayViewType(OnboardingOverlayViewType.MORE_DETAILS)
            }
        }
    }

    fun getSlides(): List<OnboardingSlide> = slides

    fun getSkipButton(): View? = skipButton

    fun getPrimaryButton(): View? = primaryButton

    fun getAbandonButton(): View? = abandonButton

    fun getColorScheme() = OnboardingColorScheme(activeIndicatorColor = decorator.primaryColor)

    /**
     * The body text is rebuilt on every show so that it includes decorator.appName. Passing null
     * hides the overlay and clears the type that onBackFromOs checks.
     */
    fun setOverlayViewType(type: OnboardingOverlayViewType?) {
        overlayViewType = type
        if (type == OnboardingOverlayViewType.MORE_DETAILS) {
            findViewById<TextView>(R.id.onboarding_more_details_body_textView).text =
                getString(R.string.quabeza_onboarding_more_details_body, decorator.appName)
        }
        moreDetailsOverlay.visibility = if (type == null) View.GONE else View.VISIBLE
    }

    /**
     * Before the last slide there is always a next one; the last slide needs a settings screen to
     * hand over to.
     */
    fun canProceed(): Boolean =
        viewPager.currentItem < slides.lastIndex ||
            Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).resolveActivity(packageManager) != null

    /**
     * The step is logged 1-based, so moving from position 0 logs 1. The flag is set before
     * currentItem changes so that the resulting page change is not counted as a swipe.
     */
    fun proceed() {
        val position = viewPager.currentItem
        if (position < slides.lastIndex) {
            OnboardingAnalytics.logNextStep(position + 1)
            programmaticPageChange = true
            viewPager.currentItem = position + 1
        } else {
            OnboardingAnalytics.logEnableIntegration()
            settingsRequested = true
            QuabezaCSDK.goToToAccessibilitySettings(this)
        }
    }

    /**
     * No swipe is logged on the first selection, while selectedPosition is -1, or after a
     * programmatic move. A swipe from position 1 to 2 logs forward with 2, the 1-based slide that
     * was left, and an unchanged position logs nothing.
     */
    fun onSlideChanged(position: Int) {
        if (selectedPosition >= 0 && !programmaticPageChange) {
            if (position > selectedPosition) {
                OnboardingAnalytics.logSwipeForward(selectedPosition + 1)
            } else if (position < selectedPosition) {
                OnboardingAnalytics.logSwipeBack(selectedPosition + 1)
            }
        }
        // The flag is reset on every call, so only the page change right after a programmatic move
        // is left out of the swipe analytics.
        programmaticPageChange = false
        selectedPosition = position

        val slide = slides[position]
        // The decorator receives the button's current width, which is 0 if this runs before the
        // button's first layout.
        primaryButton.text = decorator.applyPrimaryButtonTextColor(getString(slide.primaryButtonTextRes), primaryButton.width)
        // A slide without secondary text keeps whatever text the skip button showed before.
        slide.secondaryButtonTextRes?.let {
            skipButton.text = decorator.applySecondaryButtonTextColor(getString(it), skipButton.width)
        }
        // The first slide has its own close button and no indicator.
        abandonButton.visibility = if (slide.hasIndicator) View.VISIBLE else View.GONE
        indicatorsLayout.visibility = if (slide.hasIndicator) View.VISIBLE else View.INVISIBLE
        illustrationImageView.visibility =
            if (slide.slideIndex == OnboardingSlideIndex.SECOND) View.VISIBLE else View.GONE
    }

    private fun onBackFromOs() {
        if (overlayViewType != null) {
            OnboardingAnalytics.logMoreDetailsClose()
            setOverlayViewType(null)
            return
        }
        val position = viewPager.currentItem
        // The back press is logged with the 1-based slide the user is on, before the page moves.
        OnboardingAnalytics.logBack(position + 1, fromOs = true)
        if (position > 0) {
            programmaticPageChange = true
            viewPager.currentItem = position - 1
        } else {
            OnboardingAnalytics.logClose()
            abandon()
        }
    }

    /**
     * finishAndRemoveTask also removes the task from recents, unlike the plain finish used when
     * onboarding succeeds.
     */
    private fun abandon() {
        QuabezaCSDK.onQuabezaEvent(QuabezaEvent.ONBOARDING_ABANDONED)
        finishAndRemoveTask()
    }

    private companion object {
        /**
         * This key names the saved-state entry that onCreate reads back.
         */
        const val KEY_SETTINGS_REQUESTED = "settings_requested"
        const val INDICATOR_SIZE_DP = 8
    }
}

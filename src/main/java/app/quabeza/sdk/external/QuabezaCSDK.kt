package app.quabeza.sdk.external

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS
import android.util.Log
import android.view.accessibility.AccessibilityManager
import androidx.work.ExistingPeriodicWorkPolicy
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.QuabezaAccessibilityService
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.PermissionState
import app.quabeza.sdk.internal.analytics.logOfferDisplay
import app.quabeza.sdk.internal.analytics.logSdkStartOnce
import app.quabeza.sdk.internal.crashreporter.NonFatalError
import app.quabeza.sdk.internal.crashreporter.NonFatalHandler
import app.quabeza.sdk.internal.data.network.QuabezaClientConfigWorker
import app.quabeza.sdk.internal.data.network.QuabezaDataSyncWorker
import app.quabeza.sdk.internal.domain.prefill
import app.quabeza.sdk.internal.ui.onboarding.OnboardingActivity
import app.quabeza.sdk.internal.utils.SLog
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object QuabezaCSDK {

    private lateinit var appContext: Context
    private val preferences by lazy { Deps.sharedPrefs }

    internal val sdkConfig by lazy { Deps.sdkConfig }

    internal val quabezaRepo by lazy { Deps.quabezaRepo }

    private val workManager by lazy { Deps.workManager }
    private var eventListener: QuabezaEventListener? = null

    data class ConfigurationOptions(
        val language: String? = null
    )

    enum class NightModeConfiguration {
        SYSTEM,
        LIGHT,
        DARK
    }

    val campaignId: String
        get() = sdkConfig.campaignKey ?: ""

    /**
     * Configures the SDK with the given credentials and starts the data sync.
     * This function should be called as early on as possible.
     * @param clientId Client id as given by the SDK provider
     * @param authToken Auth token as given by the SDK provider
     * @param options The configuration options
     */
    fun initialize(
        clientId: String,
        authToken: String,
        options: ConfigurationOptions = ConfigurationOptions()
    ) {
        SLog.d("Setting up Acme SDK config")

        // Credentials and language are stored before syncData and before either schedule call,
        // because both schedulers return early while authToken or clientId is blank.
        scope.launch {
            withContext(Dispatchers.IO) {
                sdkConfig.setAuthToken(authToken)
                sdkConfig.setClientId(clientId)
                sdkConfig.setLanguageKey(options.language)
                quabezaRepo.syncData()
            }

            // This runs on the Main dispatcher of scope; only the two withContext blocks move work
            // to IO.
            sdkConfig.generateInstallationId()
            scheduleClientConfigurationSync()
            launchDataSyncJob()
            withContext(Dispatchers.IO) {
                logSdkStartOnce()
            }
        }
    }

    /**
     * Must run before any call that reads appContext, otherwise the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    internal fun initialize(context: Context) {
        this.appContext = context
    }

    /**
     * Without the accessibility service (and outside the one listed package) this returns without
     * scheduling anything; onQuabezaEvent calls it again once onboarding finishes.
     */
    internal suspend fun launchDataSyncJob() {
        // The partner app syncs even without the accessibility service enabled
        if (appContext.packageName != "com.example.partnerapp" && !isAccessibilityServiceEnabled()) return
        val keepSchedule = quabezaRepo.shouldKeepSchedule()
        schedulePeriodicSync(keepSchedule)
    }

    /**
     * Add custom logger in case you want to log internal sdk logs
     */
    fun addCustomLogger(logger: CustomLogger) {
        SLog.addLogger(logger)
    }

    fun isOnboardingAvailable() = isOnboardingAvailable(false)

    fun configureTestSavings() {
        Log.w("Acme", "Configuring test savings. Are you sure you want to enable this ?")
        quabezaRepo.prefill()
    }

    fun isAccessibilityServiceEnabled(): Boolean {
        val accessibilityManager =
            appContext.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        val enabledServices =
            accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)

        // Both package and class name must match, so another app's service with the same class
        // name does not count as enabled.
        return enabledServices
            .any {
                val serviceInfo = it.resolveInfo.serviceInfo
                serviceInfo.packageName == appContext.packageName &&
                    serviceInfo.name == QuabezaAccessibilityService::class.java.name
            }
    }

    fun goToToAccessibilitySettings(activity: Activity) {
        // apply writes asynchronously; the REQUESTED state is recorded before the user leaves for
        // system settings.
        preferences
            .edit()
            .putInt("permission_state", PermissionState.REQUESTED.value)
            .apply()
        activity.startActivity(Intent(ACTION_ACCESSIBILITY_SETTINGS))
    }

    fun goToToAccessibilityOnboarding(activity: Activity) {
        activity.startActivity(Intent(activity, OnboardingActivity::class.java))
    }

    /**
     * Register a listener to receive [QuabezaEvent]s from the SDK
     * @param listener Instance of the listener to receive [QuabezaEvent]s.
     * The event listener is a global event listener and after calling this function all
     * [QuabezaEvent]s coming from the SDK will be passed there.
     */
    fun registerEventListener(listener: QuabezaEventListener) {
        eventListener = listener
    }

    /**
     * Returns a list of unmet [SdkRequirement]s that need to be addressed for the SDK to work correctly.
     */
    fun unmetRequirements(): List<SdkRequirement> =
        mutableListOf<SdkRequirement>().apply {
            val hasAccessibilityPermission = isAccessibilityServiceEnabled()
            if (!hasAccessibilityPermission) {
                add(SdkRequirement.ACCESSIBILITY)
            }
        }

    /**
     * Shows the onboarding, while using default parameters.
     */
    fun showOnboarding(activity: Activity) {
        val customizationJsonString =
            activity.getString(R.string.quabeza_default_customization)
        launchOnboarding(customizationJsonString, activity)
    }

    /**
     * Shows the onboarding with the [onboardingCustomizationJson] in order to specify specific onboarding styling
     */
    fun showOnboarding(activity: Activity, onboardingCustomizationJson: String) {
        // Only this overload resets night mode to SYSTEM; the default-customization overload
        // leaves it as stored.
        sdkConfig.setNightModeConfiguration(NightModeConfiguration.SYSTEM)
        launchOnboarding(onboardingCustomizationJson, activity)
    }

    private fun launchOnboarding(onboardingCustomizationJson: String, activity: Activity) {
        sdkConfig.trySetOnboardingStyling(onboardingCustomizationJson)
        if (isOnboardingAvailable(true)) {
            activity.startActivity(Intent(activity, OnboardingActivity::class.java))
        } else {
            // When called with true, only the credentials, accessibility and campaign-key checks
            // can return false, so these three messages follow the same order.
            val alertString =
                when {
                    !sdkConfig.hasCredentials() -> "Deals are not available at the moment (C201)"
                    isAccessibilityServiceEnabled() -> "You've already enabled the extension (C202)"
                    !sdkConfig.hasCampaignKey() -> "Deals are not available at the moment (C204)"
                    else -> {
                        "Deals are not available (X001)"
                    }
                }

            AlertDialog.Builder(activity)
                .setMessage(alertString)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
            SLog.d("onboarding already finished. no need to relaunch.")
        }
    }

    /**
     * With fromLaunchOnboarding true, the finished-onboarding and isApiEnabled branches log a
     * non-fatal but still return true, so the onboarding opens; with false they return false.
     * Non-fatals are logged only on the launch path.
     */
    private fun isOnboardingAvailable(fromLaunchOnboarding: Boolean): Boolean {
        // isConfigAvailableCheckSkipped bypasses the credentials and campaign-key checks, but not
        // the accessibility check.
        if (!sdkConfig.hasCredentials() && !sdkConfig.isConfigAvailableCheckSkipped) {
            SLog.e(
                if (fromLaunchOnboarding) "Onboarding failed to open: missing clientId/authToken (C201)"
                else "SDK init failed: missing clientId or authToken (C101)"
            )
            if (fromLaunchOnboarding) NonFatalHandler.instance.log(NonFatalError.Onboarding.SdkNotConfigured)
            return false
        }
        if (isAccessibilityServiceEnabled()) {
            SLog.e("Onboarding failed to open: already enabled (C202)")
            if (fromLaunchOnboarding) NonFatalHandler.instance.log(NonFatalError.Onboarding.AccessibilityPermissionAlreadyGranted)
            return false
        }
        if (!sdkConfig.hasCampaignKey() && !sdkConfig.isConfigAvailableCheckSkipped) {
            SLog.e("Onboarding failed to open: SDK config not received (C204)")
            if (fromLaunchOnboarding) NonFatalHandler.instance.log(NonFatalError.Onboarding.SdkConfigNotAvailable)
            return false
        }
        if (sdkConfig.isOnboardingFinished) {
            SLog.w("Onboarding opened again: already completed (C203)")
            if (fromLaunchOnboarding) NonFatalHandler.instance.log(NonFatalError.Onboarding.OnboardingAlreadyCompleted)
            return fromLaunchOnboarding
        }
        if (!sdkConfig.isApiEnabled) {
            SLog.w(
                if (fromLaunchOnboarding) "Onboarding failed to open: SDK API disabled remotely (C205)"
                else "Config received but API usage is blocked remotely (C103)"
            )
            if (fromLaunchOnboarding) NonFatalHandler.instance.log(NonFatalError.Onboarding.SdkDisabled)
            return fromLaunchOnboarding
        }
        return true
    }

    /**
     * Allows setting custom country code.
     */
    var countryCodeOverride: String?
        get() = sdkConfig.countryCodeOverride
        set(value) {
            sdkConfig.setCountryCodeOverride(value)
        }

    /**
     * SupervisorJob keeps one failed launch from cancelling the other coroutines in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    internal suspend fun scheduleClientConfigurationSync() {
        withContext(Dispatchers.IO) {
            // workManager can be null, in which case nothing is scheduled and a non-fatal is
            // logged.
            if (workManager == null) {
                SLog.e("Cannot schedule as workManager is null")
                NonFatalHandler.instance.log(NonFatalError.SdkInit.CannotScheduleAsyncJobs)
                return@withContext
            }
            // Any failure is logged and swallowed; callers of initialize never see it.
            try {
                if (sdkConfig.authToken.isBlank() || sdkConfig.clientId.isBlank()) {
                    NonFatalHandler.instance.log(NonFatalError.SdkInit.MissingSdkCredentials)
                    SLog.e("Cannot schedule client config sync, as sdk isn't fully initialized (missing config auth/clientId)")
                    return@withContext
                }
                // KEEP leaves an already enqueued config sync untouched, so a changed
                // cacheDuration only applies when no work with this name exists.
                workManager?.enqueueUniquePeriodicWork(
                    "client-config-sync-worker",
                    ExistingPeriodicWorkPolicy.KEEP,
                    QuabezaClientConfigWorker.createClientConfigRequest(
                        sdkConfig.cacheDuration
                    )
                )
            } catch (throwable: Throwable) {
                val message = "Something went wrong during client config sync scheduling"
                SLog.e(message, throwable)
            }
        }
    }

    internal suspend fun schedulePeriodicSync(keepExisting: Boolean) {
        withContext(Dispatchers.IO) {
            if (workManager == null) {
                SLog.e("Cannot schedule as workManager is null")
                NonFatalHandler.instance.log(NonFatalError.SdkInit.CannotScheduleAsyncJobs)
                return@withContext
            }
            try {
                if (sdkConfig.authToken.isBlank() || sdkConfig.clientId.isBlank()) {
                    SLog.e("Cannot schedule data sync, as sdk isn't fully initialized (missing config auth/clientId)")
                    NonFatalHandler.instance.log(NonFatalError.SdkInit.MissingSdkCredentials)
                    return@withContext
                }
                // The interval is truncated to whole hours, e.g. 86,400,000 + 3,600,000 ms =
                // 90,000,000 ms gives 25 hours, 5,400,000 ms gives 1 hour, and anything under
                // 3,600,000 ms gives 0.
                val workRequest = QuabezaDataSyncWorker.createPeriodicRequest(
                    TimeUnit.MILLISECONDS.toHours(sdkConfig.syncInterval + sdkConfig.retryInterval)
                )
                // REPLACE restarts the schedule with the new request; KEEP retains the existing
                // one if present.
                workManager?.enqueueUniquePeriodicWork(
                    "data-sync-worker",
                    if (keepExisting) ExistingPeriodicWorkPolicy.KEEP else ExistingPeriodicWorkPolicy.REPLACE,
                    workRequest
                )
            } catch (throwable: Throwable) {
                val message = "Something went wrong during init"
                SLog.e(message, throwable)
            }
        }
    }

    internal fun onQuabezaEvent(event: QuabezaEvent) {
        SLog.d("Sending Acme event: $event")
        // Onboarding completion is the point where the accessibility check in launchDataSyncJob
        // can first pass, so the sync is scheduled here.
        if (event == QuabezaEvent.ONBOARDING_FINISHED)
            scope.launch {
                launchDataSyncJob()
            }
        // The listener is called on the caller's thread, after the sync launch has been posted.
        eventListener?.onQuabezaEvent(event)
    }

    fun onExternalMarketingCampaignKeyReceived(key: String) {
        sdkConfig.setCampaignKey(key)
    }

    /**
     * Reschedules the periodic data sync, replacing any existing schedule.
     */
    fun refreshData() {
        scope.launch {
            // False forces REPLACE, so the new interval takes effect even if a data sync is
            // already scheduled.
            schedulePeriodicSync(false)
        }
    }

    fun trackOfferDisplay(context: String) {
        logOfferDisplay(context)
    }
}

/*
 * Holds the SDK's settings. Persisted values come from SharedPreferences, taken from
 * Deps.sharedPrefs on first use: credentials, installation id, language, onboarding state and
 * styling, night mode and campaign keys. Server-driven values come from an in-memory DynamicConfig
 * set by setDynamicConfig. Until that config is set, its getters return fixed defaults. Getters
 * read preferences on each access, so a setter's write shows up on the next read.
 */
package app.quabeza.sdk.internal.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.findOverride
import app.quabeza.sdk.internal.data.network.getAppVersionName
import app.quabeza.sdk.internal.ui.onboarding.parseOnboardingDecorator
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

internal class SdkConfig(
    private val context: Context,
) {
    /**
     * Null until setDynamicConfig runs and never persisted, so after a restart the config-backed
     * getters return defaults until it is set again.
     */
    private var dynamicConfig: DynamicConfig? = null

    /**
     * Both values read as "" when unset, so this is true only after setClientId and setAuthToken
     * have stored non-empty strings.
     */
    fun hasCredentials(): Boolean = clientId.isNotEmpty() && authToken.isNotEmpty()

    // Services Config
    val isFeatureEnabled: Boolean get() = dynamicConfig?.featureConfig?.alternativesSearchEnabled ?: false

    /**
     * Uses != true, so a missing config or a null disableAll counts as enabled and only an
     * explicit true turns the API off; isApiAvailable computes the same value.
     */
    val isApiEnabled: Boolean get() = dynamicConfig?.apiConfig?.disableAll != true

    fun isApiAvailable(): Boolean = dynamicConfig?.apiConfig?.disableAll != true

    val isOnboardingFinished: Boolean get() = prefs.getBoolean(KEY_ONBOARDING_FINISHED, false)

    /**
     * The androidx edit helper commits with apply by default, so the value is visible to later
     * reads at once while the disk write happens asynchronously.
     */
    fun setOnboardingFinished(value: Boolean) {
        prefs.edit { putBoolean(KEY_ONBOARDING_FINISHED, value) }
    }

    val onboardingStylingJson: String? get() = prefs.getString(KEY_ONBOARDING_STYLING_JSON, null)

    val isConfigAvailableCheckSkipped: Boolean get() = prefs.getBoolean(KEY_SKIP_CONFIG_AVAILABLE_CHECK, false)

    // Without a loaded config the stored default key is used; with one, its campaign id is used
    val campaignKey: String? get() = prefs
        .getString(KEY_EXTERNAL_CAMPAIGN_KEY, null)?.let { key -> dynamicConfig?.findOverride(key) }
        ?: dynamicConfig.let { config ->
            if (config != null) config.campaignId else prefs.getString(KEY_DEFAULT_CAMPAIGN_KEY, null)
        }

    val analyticsUrlPath: String? get() = dynamicConfig?.analyticsUrlPath

    /**
     * Checks only the loaded config, so it is false before setDynamicConfig even when campaignKey
     * would return a stored key.
     */
    fun hasCampaignKey(): Boolean = dynamicConfig?.campaignId.isNullOrEmpty().not()

    val authToken:String get() = prefs.getString(KEY_AUTH_TOKEN, "") ?: ""

    fun setAuthToken(value: String) {
        prefs.edit { putString(KEY_AUTH_TOKEN, value) }
    }

    val installationId:String get() = prefs.getString(KEY_INSTALLATION_ID, null) ?: ""

    val appVersion:String get() = context.getAppVersionName()

    /**
     * Falls back to 12 hours, 43,200,000 ms, when no config or period is present.
     */
    val syncInterval: Long get() = dynamicConfig?.dataRefreshPeriodMillis ?: 12.hours.inWholeMilliseconds

    /**
     * Falls back to 30 minutes, 1,800,000 ms.
     */
    val cacheDuration: Long get() = dynamicConfig?.configRefreshDelayMillis ?: 30.minutes.inWholeMilliseconds

    val languageKey: String? get() = prefs.getString(KEY_LANG, null)

    fun setLanguageKey(value: String?) {
        prefs.edit { putString(KEY_LANG, value) }
    }

    fun setCountryCodeOverride(value: String?) {
        prefs.edit { putString(KEY_COUNTRY_CODE_OVERRIDE, value) }
    }

    /**
     * An empty stored string counts as no override, so storing "" clears it just as null does.
     */
    val countryCodeOverride:String? get() = prefs
        .getString(KEY_COUNTRY_CODE_OVERRIDE, null)
        ?.takeIf(String::isNotEmpty)

    val redirectSource: String? get() = prefs.getString(KEY_REDIRECT_SOURCE, null)

    /**
     * Reads 0 until setExitInterviewLastShown has been called.
     */
    val exitInterviewLastShown: Long get() = prefs.getLong(KEY_EXIT_INTERVIEW_LAST_SHOWN_TS, 0)

    fun setExitInterviewLastShown(value: Long) {
        prefs.edit { putLong(KEY_EXIT_INTERVIEW_LAST_SHOWN_TS, value) }
    }

    /**
     * Without a config, each read draws a new delay; nextInt excludes its upper bound, so the
     * result is 10 to 49 minutes, e.g. 10 gives 600,000 ms.
     */
    val retryInterval: Long get() = dynamicConfig?.dataRefreshDelayMillis ?: Random.nextInt(10, 50).minutes.inWholeMilliseconds

    /**
     * Empty keys are ignored, so this cannot clear an external key once stored.
     */
    fun setCampaignKey(key: String) {
        if (key.isNotEmpty()) {
            prefs.edit { putString(KEY_EXTERNAL_CAMPAIGN_KEY, key) }
        }
    }

    /**
     * Stores only JSON that normalizeJson accepts; on false nothing is written and the previous
     * styling stays.
     */
    fun trySetOnboardingStyling(jsonString: String): Boolean {
        val normalized = normalizeJson(jsonString) ?: return false
        setOnboardingStylingJson(normalized)
        return true
    }

    /** store the decorator json */
    fun setOnboardingStylingJson(value: String?) {
        prefs.edit { putString(KEY_ONBOARDING_STYLING_JSON, value) }
    }

    fun setClientId(value: String) {
        prefs.edit { putString(KEY_CLIENT_ID, value) }
    }

    val clientId: String get() = prefs.getString(KEY_CLIENT_ID, "") ?: ""

    /**
     * Also saves campaignId as the default key, which campaignKey falls back to when no config is
     * loaded.
     */
    fun setDynamicConfig(dynamicConfig: DynamicConfig) {
        this.dynamicConfig = dynamicConfig
        prefs.edit {
            putString(KEY_DEFAULT_CAMPAIGN_KEY, dynamicConfig.campaignId)
        }
    }

    /**
     * Writes a random UUID only when none is stored or it is empty, so repeated calls keep the
     * same id; installationId reads "" until this has run.
     */
    suspend fun generateInstallationId() {
        withContext(Dispatchers.IO) {
            if (prefs.getString(KEY_INSTALLATION_ID, null).isNullOrEmpty()) {
                prefs.edit {
                    putString(KEY_INSTALLATION_ID, UUID.randomUUID().toString())
                }
            }
        }
    }

    /**
     * Returns null when parseOnboardingDecorator yields null or when parsing throws. Otherwise it
     * re-encodes the same JSON with default Json settings, e.g. { "a" : 1 } becomes {"a":1}.
     */
    fun normalizeJson(jsonString: String): String? {
        return try {
            // Validate
            parseOnboardingDecorator(jsonString)
                ?: return null

            // Re-encode to canonical form
            val jsonElement = Json.Default.parseToJsonElement(jsonString)

            Json.Default.encodeToString(JsonElement.serializer(),jsonElement)
        } catch (t: Throwable) {
            SLog.d("something went wrong while deserializing customization json", t)
            null
        }
    }

    fun setNightModeConfiguration(value: QuabezaCSDK.NightModeConfiguration) {
        prefs.edit { putString(KEY_NIGHT_MODE_CONFIGURATION, value.name) }
    }

    /**
     * Parses the stored name with enum valueOf and uses SYSTEM when nothing is stored; a stored
     * name outside the enum makes valueOf throw IllegalArgumentException.
     */
    val nightModeConfiguration: QuabezaCSDK.NightModeConfiguration get() = QuabezaCSDK.NightModeConfiguration
        .valueOf(prefs.getString(KEY_NIGHT_MODE_CONFIGURATION, QuabezaCSDK.NightModeConfiguration.SYSTEM.name) ?: QuabezaCSDK.NightModeConfiguration.SYSTEM.name)

    /**
     * The lazy delegate defers reading Deps.sharedPrefs until first access instead of at
     * construction.
     */
    private val prefs: SharedPreferences by lazy { createPrefs() }

    /**
     * Empty when no config is loaded, so no non-fatal type is filtered out.
     */
    val errorFilters: List<String> get() = dynamicConfig?.errorsConfig?.disableNonFatalsTypes ?: emptyList()

    val disabledAnalyticsCategories: List<String> get() = dynamicConfig?.analyticsConfig?.disableCategories ?: emptyList()

    val appPackageName: String get() = context.packageName

    /**
     * Same != true rule: reporting stays on unless the config explicitly sets
     * disableFatalsReporting.
     */
    val isErrorReportingEnabled: Boolean get() = dynamicConfig?.errorsConfig?.disableFatalsReporting != true

    /**
     * Falls back to 100 minutes, 6,000,000 ms.
     */
    val nonFatalCooldownMillis: Long get() = dynamicConfig?.errorsConfig?.nonFatalsCooldown ?: TimeUnit.MINUTES.toMillis(100)

    /**
     * Returns the privacy policy URL from dynamic config or the default link.
     */
    val privacyPolicyUrl: String get() = dynamicConfig?.privacyPolicyUrl ?: "https://www.vendor.example/privacy-policy/"

    /**
     * Where the SDK's backend requests go: the Java system property quabeza.base_url, for example
     * "http://127.0.0.1:8080", or the SDK's own host when it is unset.
     */
    val baseUrl: String get() = System.getProperty(KEY_BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL

    /**
     * Preference key names; renaming one leaves values already stored under the old name unread.
     */
    companion object {
        private const val KEY_SKIP_CONFIG_AVAILABLE_CHECK = "skip_config_available_check"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_EXTERNAL_CAMPAIGN_KEY = "external_marketing_campaign_key"
        private const val KEY_DEFAULT_CAMPAIGN_KEY = "default_campaign_key"
        private const val KEY_COUNTRY_CODE_OVERRIDE = "country_code_override"
        private const val KEY_EXIT_INTERVIEW_LAST_SHOWN_TS = "exit_interview_last_shown_ts"
        private const val KEY_INSTALLATION_ID = "installation_id"
        private const val KEY_LANG = "language_key"
        private const val KEY_NIGHT_MODE_CONFIGURATION = "night_mode_configuration"
        private const val KEY_ONBOARDING_FINISHED = "onboarding_finished"
        private const val KEY_ONBOARDING_STYLING_JSON = "onboarding_styling_json_key"
        private const val KEY_REDIRECT_SOURCE = "redirect_source_param"
        private const val KEY_CLIENT_ID = "client_id"
        private const val KEY_BASE_URL_PROPERTY = "quabeza.base_url"
        private const val DEFAULT_BASE_URL = "https://api.service.example"

        /**
         * Reached only through the lazy prefs delegate, so Deps.sharedPrefs must be ready by the
         * first preference access rather than at construction.
         */
        private fun createPrefs() =
            Deps.sharedPrefs
    }
}

package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data Transfer Object representing the core configuration for the Quabeza SDK.
 *
 * @property campaignId The campaign identifier.
 * @property dataRefreshPeriodMillis The interval at which data should be refreshed, in milliseconds.
 * @property dataRefreshDelayMillis Optional jitter for the data refresh, in milliseconds.
 * @property configRefreshDelayMillis Optional jitter for the configuration refresh, in milliseconds.
 * @property analyticsEndpoint The analytics endpoint.
 * @property overrides Optional configuration overrides, keyed by name.
 * @property api Optional API configuration.
 * @property analytics Optional analytics configuration.
 * @property privacyPolicyUrl Optional privacy policy URL.
 * @property commerceExcludedDomains Optional domains excluded from commerce.
 * @property errorsConfig Optional errors configuration.
 * @property featureConfig Optional feature flags.
 */
@Serializable
internal data class ConfigDto(
    @SerialName("campaign_id") val campaignId: String,
    @SerialName("data_refresh_period") val dataRefreshPeriodMillis: Long,
    @SerialName("data_refresh_jitter") val dataRefreshDelayMillis: Long? = null,
    @SerialName("config_refresh_jitter") val configRefreshDelayMillis: Long? = null,
    @SerialName("analytics_endpoint") val analyticsEndpoint: String,
    @SerialName("overrides") val overrides: Map<String, ConfigurationOverrideDto>? = null,
    @SerialName("api") val api: ApiConfigDto? = null,
    @SerialName("analytics") val analytics: AnalyticsConfigDto? = null,
    @SerialName("privacy_policy_url") val privacyPolicyUrl: String? = null,
    @SerialName("commerce_excluded_domains") val commerceExcludedDomains: List<String>? = null,
    @SerialName("errors") val errorsConfig: ErrorsConfigDto? = null,
    @SerialName("feature_flags") val featureConfig: FeatureConfigDto? = null
)

package app.quabeza.sdk.internal.data.local

/**
 * Built by toDynamicConfig, which always fills apiConfig and analyticsConfig; errorsConfig and
 * featureConfig stay null when absent.
 */
data class DynamicConfig(
    val campaignId: String,
    val dataRefreshPeriodMillis: Long,
    val dataRefreshDelayMillis: Long,
    val configRefreshDelayMillis: Long,
    val analyticsUrlPath: String,
    val overrides: Map<String, OverrideInfo>,
    val apiConfig: ApiConfig?, // nullable
    val analyticsConfig: AnalyticsConfig?, // nullable
    val privacyPolicyUrl: String, // not nullable
    val commerceExcludedDomains: List<String>, // not nullable
    val errorsConfig: ErrorsConfig?, // nullable
    val featureConfig: FeatureConfig?, // nullable
)

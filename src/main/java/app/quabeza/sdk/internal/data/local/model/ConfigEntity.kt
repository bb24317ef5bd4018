package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.data.local.AnalyticsConfig
import app.quabeza.sdk.internal.data.local.ApiConfig
import app.quabeza.sdk.internal.data.local.ErrorsConfig
import app.quabeza.sdk.internal.data.local.FeatureConfig

/**
 * overrides holds the override map as JSON text; toDynamicConfig decodes it, so it must stay a
 * valid String-to-OverrideInfo JSON object.
 */
internal data class ConfigEntity(
    val campaignId: String,
    val dataRefreshPeriodMillis: Long,
    val dataRefreshDelayMillis: Long,
    val configRefreshDelayMillis: Long,
    val analyticsUrlPath: String,
    val privacyPolicyUrl: String?,
    val overrides: String,
    val apiConfig: ApiConfig?,
    val analyticsConfig: AnalyticsConfig?,
    val commerceExcludedDomains: List<String>?,
    val errorsConfig: ErrorsConfig?,
    val featureConfig: FeatureConfig?
)

/*
 * Maps a DynamicConfig to the flat ConfigEntity and back. The overrides map is stored as a JSON
 * string, written and read with the default Json and the same map serializer, while the nested
 * config objects are copied across unchanged. On the way back, a fixed privacy policy URL is used
 * when none is stored, and an empty list replaces missing excluded domains.
 */
package app.quabeza.sdk.internal.data.local.model

import app.quabeza.sdk.internal.data.local.AnalyticsConfig
import app.quabeza.sdk.internal.data.local.ApiConfig
import app.quabeza.sdk.internal.data.local.ErrorsConfig
import app.quabeza.sdk.internal.data.local.FeatureConfig
import app.quabeza.sdk.internal.data.local.DynamicConfig
import app.quabeza.sdk.internal.data.local.OverrideInfo
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * overrides holds the JSON text of a Map<String, OverrideInfo>. privacyPolicyUrl and
 * commerceExcludedDomains may be null here even though toDynamicConfig always supplies values for
 * them.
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

internal fun DynamicConfig.toConfigEntity(): ConfigEntity {
    /**
     * An empty overrides map encodes as {} and decodes back to an empty map.
     */
    val overridesJson = Json.Default.encodeToString(
        MapSerializer(String.serializer(), OverrideInfo.serializer()),
        overrides
    )

    return ConfigEntity(
        campaignId = campaignId,
        dataRefreshPeriodMillis = dataRefreshPeriodMillis,
        dataRefreshDelayMillis = dataRefreshDelayMillis,
        configRefreshDelayMillis = configRefreshDelayMillis,
        analyticsUrlPath = analyticsUrlPath,
        overrides = overridesJson,
        privacyPolicyUrl = privacyPolicyUrl,
        apiConfig = apiConfig,
        analyticsConfig = analyticsConfig,
        commerceExcludedDomains = commerceExcludedDomains,
        errorsConfig = errorsConfig,
        featureConfig = featureConfig
    )
}

internal fun ConfigEntity.toDynamicConfig(): DynamicConfig {
    // The default Json is strict, so unknown keys or malformed text throw here instead of
    // producing null as the config converters do.
    val overrides = Json.Default.decodeFromString(
        MapSerializer(String.serializer(), OverrideInfo.serializer()),
        this.overrides
    )
    return DynamicConfig(
        campaignId = campaignId,
        overrides = overrides,
        dataRefreshPeriodMillis = dataRefreshPeriodMillis,
        dataRefreshDelayMillis = dataRefreshDelayMillis,
        configRefreshDelayMillis = configRefreshDelayMillis,
        analyticsUrlPath = analyticsUrlPath,
        privacyPolicyUrl = privacyPolicyUrl ?: "https://www.vendor.example/privacy-policy/",
        apiConfig = apiConfig,
        analyticsConfig = analyticsConfig,
        commerceExcludedDomains = commerceExcludedDomains ?: emptyList(),
        errorsConfig = errorsConfig,
        featureConfig = featureConfig
    )
}

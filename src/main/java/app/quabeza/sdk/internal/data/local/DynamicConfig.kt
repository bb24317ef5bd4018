/*
 * Holds the SDK's runtime configuration and builds it from the network DTO, filling in defaults
 * wherever the DTO leaves a field out. toDynamicConfig copies each field across and substitutes
 * zero refresh delays, empty overrides and excluded-domain lists, a fixed privacy-policy URL, and
 * enabled API and analytics configs when those are missing. The errors and feature configs stay
 * null when the DTO omits them. findOverride then resolves an override key to its campaignId,
 * ignoring the case of the key.
 */
package app.quabeza.sdk.internal.data.local

import app.quabeza.sdk.internal.data.network.model.ConfigContentDto
import java.util.concurrent.TimeUnit

/**
 * apiConfig and analyticsConfig are declared nullable, but toDynamicConfig never leaves them null.
 * Only other callers of this constructor can pass null for them.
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

// Override keys are matched case-insensitively
fun DynamicConfig.findOverride(overrideKey: String): String? =
    overrides.mapKeys { it.key.lowercase() }.get(overrideKey.lowercase())?.campaignId

/**
 * Override keys keep their original case here, and only each value's campaignId is carried into
 * OverrideInfo.
 */
internal fun ConfigContentDto.toDynamicConfig(): DynamicConfig {
    return DynamicConfig(
        campaignId = config.campaignId,
        dataRefreshPeriodMillis = config.dataRefreshPeriodMillis,
        dataRefreshDelayMillis = config.dataRefreshDelayMillis ?: 0,
        configRefreshDelayMillis = config.configRefreshDelayMillis ?: 0,
        analyticsUrlPath = config.analyticsEndpoint,
        overrides = config.overrides?.mapValues { OverrideInfo(it.value.campaignId) } ?: mapOf(),
        apiConfig = config.api?.let { ApiConfig(it.disableAll) }
            ?: ApiConfig(false),
        analyticsConfig = config.analytics?.let { AnalyticsConfig(it.disableCategories) }
            ?: AnalyticsConfig(emptyList()),
        privacyPolicyUrl = config.privacyPolicyUrl ?: "https://www.quabeza.app/privacy-policy/",
        commerceExcludedDomains = config.commerceExcludedDomains ?: listOf(),
        errorsConfig = config.errorsConfig?.let {
            // A missing nonFatalsCooldown falls back to 100 minutes, which is 6,000,000 ms.
            ErrorsConfig(
                nonFatalsCooldown = it.nonFatalsCooldown
                    ?: TimeUnit.MINUTES.toMillis(100),
                disableFatalsReporting = it.disableFatalsReporting,
                disableNonFatalsTypes = it.disableNonFatalsTypes,
            )
        },
        featureConfig = config.featureConfig?.let {
            FeatureConfig(
                alternativesSearchEnabled = it.alternativesSearchEnabled,
            )
        },
    )
}

package app.quabeza.sdk.internal.domain

import android.content.Context
import app.quabeza.sdk.external.Experiment
import app.quabeza.sdk.external.FeatureFlag
import app.quabeza.sdk.internal.utils.SLog

/**
 * The feature-flag query Deps hands out. No flag source is configured, so every flag resolves to
 * no experiment.
 */
internal object RemoteFeatureFlagQuery : QuabezaFeatureFlagQuery {
    fun initialize(context: Context) {
        SLog.d("Feature flags ready for ${context.packageName}: no remote experiments")
    }

    override fun resolveExperiment(flag: FeatureFlag): Experiment? = null
}

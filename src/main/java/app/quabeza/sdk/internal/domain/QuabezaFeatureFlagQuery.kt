/*
 * Resolves a FeatureFlag to an Experiment, where null means no experiment.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.external.Experiment
import app.quabeza.sdk.external.FeatureFlag

interface QuabezaFeatureFlagQuery {
    fun resolveExperiment(flag: FeatureFlag): Experiment?
}

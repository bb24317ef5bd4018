/*
 * Holds an experiment's enabled state and a boolean for each variation name.
 */
package app.quabeza.sdk.external

data class Experiment(
    val enabled: Boolean,
    val variations: Map<String, Boolean>,
)

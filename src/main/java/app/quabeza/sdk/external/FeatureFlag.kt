/*
 * Describes a flag by its key; variations default to empty.
 */
package app.quabeza.sdk.external

interface FeatureFlag {
    val key: String
    val variations: List<String> get() = emptyList()
}

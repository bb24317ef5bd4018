package app.quabeza.sdk.internal.analytics

/**
 * The kind of FAB shown; analyticsName() is its "fab_type" value in the FAB events.
 */
internal enum class FabType {
    CODES,
    COMPARISON,
    COMPARISON_LOWEST_PRICE,
    ALTERNATIVES;

    fun analyticsName(): String = name.lowercase()
}

package app.quabeza.sdk.internal.ui.compose

/**
 * The screen edge the FAB sits against.
 */
enum class FabStickEdge {
    Start,
    End
}

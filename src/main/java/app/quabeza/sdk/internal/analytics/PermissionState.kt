package app.quabeza.sdk.internal.analytics

/**
 * State of the accessibility permission request, stored as value under "permission_state".
 */
internal enum class PermissionState(val value: Int) {
    REQUESTED(1),
}

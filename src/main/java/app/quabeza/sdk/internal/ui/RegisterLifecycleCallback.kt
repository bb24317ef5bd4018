package app.quabeza.sdk.internal.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect

/**
 * Runs onStart on each ON_START of the composition's lifecycle owner (at once when it is already
 * started).
 */
@Composable
internal fun RegisterLifecycleCallback(onStart: () -> Unit) {
    LifecycleEventEffect(Lifecycle.Event.ON_START, onEvent = onStart)
}

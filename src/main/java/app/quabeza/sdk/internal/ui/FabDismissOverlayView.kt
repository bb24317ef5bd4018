package app.quabeza.sdk.internal.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.ui.compose.SdkTheme

internal class FabDismissOverlayView {
    fun create(
        context: Context,
        positionCallback: (Float, Float) -> Unit
    ): View = LayoutInflater.from(context)
        .inflate(R.layout.quabeza_fab_popup, null)
        .apply {
            // The layout root must be a ComposeView, or this cast throws.
            this as ComposeView
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            // The view is inflated without a parent, so its owners are set here.
            // Deps.instance.context must implement both owner interfaces, or the cast throws.
            setViewTreeSavedStateRegistryOwner(Deps.instance.context as SavedStateRegistryOwner)
            setViewTreeLifecycleOwner(Deps.instance.context as LifecycleOwner)

            setContent {
                SdkTheme {
                    dismissOverlayContent(positionCallback)
                }
            }
        }
}

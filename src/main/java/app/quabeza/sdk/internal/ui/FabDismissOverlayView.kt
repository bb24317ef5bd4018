/*
 * Builds a standalone overlay view: a gray strip fading in from the top, with a circular close
 * target at its bottom centre. create inflates a ComposeView and attaches lifecycle and
 * saved-state owners taken from Deps.context. It then sets Compose content that goes through
 * dismissOverlayContent and renderContent. Whenever the circle is positioned, reportPosition sends
 * its on-screen coordinates to the caller's callback.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionOnScreen
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.utils.SLog

internal class FabDismissOverlayView {
    fun create(
        context: Context,
        positionCallback: (Float, Float) -> Unit
    ): View = LayoutInflater.from(context)
        .inflate(R.layout.quabeza_fab_popup, null)
        .apply {
            // If the layout's root is not a ComposeView this cast throws ClassCastException;
            // otherwise it smart-casts the receiver for the calls below.
            this as ComposeView
            // The composition is disposed when the view leaves the window, so removing the overlay
            // releases it.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            // The view is inflated without a parent, so its owners are set here.
            // Deps.context must implement both owner interfaces, or the cast throws.
            setViewTreeSavedStateRegistryOwner(Deps.context as SavedStateRegistryOwner)
            setViewTreeLifecycleOwner(Deps.context as LifecycleOwner)

            setContent {
                SdkTheme {
                    dismissOverlayContent(positionCallback)
                }
            }
        }
}

/**
 * Delegates unchanged to renderContent.
 */
@Composable
fun dismissOverlayContent(
    positionCallback: (Float, Float) -> Unit
) {
    renderContent(positionCallback)
}

@Composable
fun renderContent(
    positionCallback: (Float, Float) -> Unit
) {
    // The 0.6 alpha multiplies the whole strip, so the fully opaque gray at the bottom shows at
    // 0.6 and the circle at 0.8 × 0.6 = 0.48. Only the width is filled, so the height wraps the
    // circle.
    Box(
        modifier = Modifier
            .alpha(0.6f)
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        Color.Gray.copy(alpha = 0.0f),
                        Color.Gray.copy(alpha = 0.25f),
                        Color.Gray.copy(alpha = 0.5f),
                        Color.Gray.copy(alpha = 0.75f),
                        Color.Gray.copy(alpha = 1.0f),
                    )
                )
            ),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Padding comes before size, so the 16dp sits outside the circle: the strip is fabSize +
        // 32dp tall. The position modifier follows the padding, so it measures the circle itself.
        Box(
            modifier = Modifier
                .alpha(0.8f)
                .padding(vertical = 16.dp)
                .size(FabConstants.fabSize)
                .background(MaterialTheme.colorScheme.onBackground, CircleShape)
                .onGloballyPositioned {
                    // Runs after every layout pass that moves the circle, so the callback can fire
                    // many times.
                    reportPosition(positionCallback, it)
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The 10dp padding keeps the icon inside the circle's edge. A null description means
            // accessibility services don't announce it.
            Icon(
                imageVector = Icons.Default.Close,
                modifier = Modifier
                    .padding(10.dp)
                    .fillMaxSize(),
                tint = Color.White,
                contentDescription = null
            )
        }

    }
}

/**
 * Passes the circle's top-left corner in screen pixels, not its centre, so the FAB can compare it
 * with the finger's position on screen.
 */
fun reportPosition(positionCallback: (Float, Float) -> Unit, coordinates: LayoutCoordinates) {
    // Screen pixels, not dp, taken after the padding.
    val viewPosition = coordinates.positionOnScreen()
    SLog.d("[fab] FabDismissOverlayView: $viewPosition")
    positionCallback(viewPosition.x, viewPosition.y)

}

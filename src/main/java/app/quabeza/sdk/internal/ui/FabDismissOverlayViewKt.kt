package app.quabeza.sdk.internal.ui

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
    // Full-width strip whose gray fades in from transparent at the top, all drawn at 60% alpha.
    // The dismiss target sits bottom-centre.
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
        // Padding comes before size, so the circle stays exactly FabConstants.fabSize with 16dp of
        // space above and below it. The position modifier follows both, so it measures the circle
        // itself, not the padding.
        Box(
            modifier = Modifier
                .alpha(0.8f)
                .padding(vertical = 16.dp)
                .size(FabConstants.fabSize)
                .background(MaterialTheme.colorScheme.onBackground, CircleShape)
                .onGloballyPositioned {
                    // This runs after every layout pass that moves or resizes the circle, so the
                    // callback can receive the same position many times.
                    reportPosition(positionCallback, it)
                },
            contentAlignment = Alignment.TopStart
        ) {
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
    val viewPosition = coordinates.positionOnScreen()
    SLog.d("[fab] FabDismissOverlayView: $viewPosition")
    positionCallback(viewPosition.x, viewPosition.y)

}

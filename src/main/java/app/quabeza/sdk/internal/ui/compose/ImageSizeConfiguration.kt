/*
 * Sealed image size choice; its only case, Fixed, holds one Dp.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.ui.unit.Dp

internal sealed class ImageSizeConfiguration {
    internal data class Fixed(val size: Dp) : ImageSizeConfiguration()
}

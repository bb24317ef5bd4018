/*
 * Renders FabWithShrinkingContent, held visible, with the height and content that
 * couponsAvailableContent returns for a count of 10.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.Composable

@Composable
fun CouponsAvailableFabPreview() {
    val (fabHeight, content) = couponsAvailableContent(count = 10)
    FabWithShrinkingContent(
        fabHeight = fabHeight,
        onShrinkingFinished = { },
        visible = true,
        fabDisplayContent = content,
    )
}

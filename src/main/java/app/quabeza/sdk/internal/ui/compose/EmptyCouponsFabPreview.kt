package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.Composable

@Composable
fun EmptyCouponsFabPreview() {
    // The helper returns the FAB size and the content as a pair.
    val (width, content) = emptyCouponsContent()
    FabWithShrinkingContent(
        fabHeight = width,
        onShrinkingFinished = { },
        visible = true,
        fabDisplayContent = content,
    )
}

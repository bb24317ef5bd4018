package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.Composable

@Composable
fun EmptyCouponsFabPreview() {
    // The helper returns the FAB size and the content as a pair.
    val (fabHeight, content) = emptyCouponsContent()
    FabWithShrinkingContent(
        fabHeight = fabHeight,
        onShrinkingFinished = { },
        visible = true,
        fabDisplayContent = content,
    )
}

package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.Composable

@Composable
fun CouponsAvailableFabPreview() {
    // Ten coupons give a multi-digit count in the extended FAB.
    val (width, content) = couponsAvailableContent(numberOfCoupons = 10)
    FabWithShrinkingContent(
        extendedWidth = width,
        onClick = { },
        resetKey = true,
        content = content,
    )
}

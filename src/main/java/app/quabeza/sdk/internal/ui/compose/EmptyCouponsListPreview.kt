/*
 * Renders CouponsListContent for a named brand whose coupon list is empty. It sits inside a
 * full-size surface box with 12 dp rounding on the bottom corners only.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.internal.ui.viewmodel.CouponsUiState

@Composable
fun EmptyCouponsListPreview() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color = ExtendedTheme.colors.surface,
                shape = RoundedCornerShape(
                    bottomStart = 12.dp, bottomEnd = 12.dp
                )
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // The brand name is still set even though couponList is empty. CouponsListContent gets its
        // default modifier and two no-op callbacks.
        CouponsListContent(
            uiState = CouponsUiState(
                brandName = "Brand Name",
                couponList = emptyList()
            ),
            onCopy = { },
            onCouponClick = { },
        )
    }
}

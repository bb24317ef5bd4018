/*
 * Renders CouponsListContent for one brand with two hard-coded coupons. It sits inside a full-size
 * box whose surface-coloured background has 12 dp rounding on the bottom corners only. Both
 * callbacks are no-ops.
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
fun CouponsListPreview() {
    // The content is aligned to the top-start corner of the box.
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
        // The first coupon has isCopied set to false and the second to true, so both values are
        // passed. No modifier is given, so CouponsListContent uses its own default.
        CouponsListContent(
            uiState = CouponsUiState(
                brandName = "Brand Name",
                couponList = listOf(
                    CouponUiState(
                        id = "1",
                        title = "Coupon Title 1",
                        description = "This is a description for coupon 1.",
                        code = "CODE123",
                        isCopied = false
                    ),
                    CouponUiState(
                        id = "2",
                        title = "Coupon Title 2",
                        description = "This is a description for coupon 2.",
                        code = "CODE456",
                        isCopied = true
                    )
                )
            ),
            onCopy = { },
            onCouponClick = { },
        )
    }
}

/*
 * Renders BestPriceContent with three hard-coded price rows inside a full-size, surface-coloured
 * box with rounded bottom corners. The two coupons are built first because one price row takes
 * them as its extra savings. Every callback is a no-op and bottomSpace is zero, so nothing here
 * reacts to input.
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
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceContentUiState

@Composable
fun BestPricesPreview() {
    // Only the bottom corners get the 12 dp rounding, and the content starts at the top-start
    // corner.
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
        // One coupon has isCopied set to false and the other to true, so the list holds both copy
        // states.
        val coupons = listOf(
            CouponUiState(
                id = "1",
                title = "10% off",
                description = "Use code SAVE10 for 10% off your order.",
                code = "SAVE10",
                isCopied = false
            ),
            CouponUiState(
                id = "2",
                title = "Free Shipping",
                description = "Get free shipping on orders over $50.",
                code = "FREESHIP",
                isCopied = true
            ),
        )
        // Exactly one row is the best price (id 1), and a different row is the current site (id
        // 2). Only row 2 receives the coupon list. Rows 1 and 3 leave extraSavings at the
        // BestPriceUiState default, while row 1 still sets hasExtraSavings to true.
        val bestPrices = listOf(
            BestPriceUiState(
                id = "1",
                isBestPrice = true,
                isCurrentSite = false,
                rawPrice = "100.00",
                price = "$100.0",
                navigationUrl = "https://example.com",
                brandName = "Example Brand",
                brandImageUrl = "https://example.com/image.png",
                hasExtraSavings = true
            ),
            BestPriceUiState(
                id = "2",
                isBestPrice = false,
                isCurrentSite = true,
                rawPrice = "120.12",
                price = "$120.12",
                navigationUrl = "https://example.com/another",
                brandName = "Another Brand",
                brandImageUrl = "https://example.com/another_image.png",
                hasExtraSavings = true,
                extraSavings = coupons
            ),
            BestPriceUiState(
                id = "3",
                isBestPrice = false,
                isCurrentSite = false,
                rawPrice = "150.00",
                price = "$150",
                navigationUrl = "https://example.com/yet_another",
                brandName = "Yet Another Brand",
                brandImageUrl = "https://example.com/yet_another_image.png",
                hasExtraSavings = false
            )
        )
        // The modifier makes the content fill the box as well. onGoToSite takes two arguments, and
        // both are ignored here.
        BestPriceContent(
            uiState = BestPriceContentUiState(
                bestPrices = bestPrices
            ),
            onGoToSite = { _, _ -> },
            onCopy = { },
            onCouponClick = { },
            onShowExtraSavings = { },
            modifier = Modifier.fillMaxSize(),
            bottomSpace = 0.dp,
        )
    }
}

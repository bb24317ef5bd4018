/*
 * Renders BestPriceContent with a state built entirely from its defaults. It sits inside a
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
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceContentUiState

@Composable
fun EmptyBestPricesPreview() {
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
        // BestPriceContentUiState() sets no field, so bestPrices and the other fields take its
        // defaults. All four callbacks are no-ops, the content fills the box, and bottomSpace is
        // zero.
        BestPriceContent(
            uiState = BestPriceContentUiState(),
            onGoToSite = { _, _ -> },
            onCopy = { },
            onCouponClick = { },
            onShowExtraSavings = { },
            modifier = Modifier.fillMaxSize(),
            bottomSpace = 0.dp,
        )
    }
}

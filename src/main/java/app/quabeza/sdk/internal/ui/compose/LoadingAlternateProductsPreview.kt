/*
 * Renders AlternateProductsContent with isLoading set to true and no products. It sits inside a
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
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsUiState

@Composable
fun LoadingAlternateProductsPreview() {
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
        // Apart from the empty list, isLoading is the only field set, and the other fields keep
        // their AlternateProductsUiState defaults. The callback ignores both arguments, and
        // bottomSpace is zero.
        AlternateProductsContent(
            uiState = AlternateProductsUiState(
                alternateProducts = emptyList(),
                isLoading = true,
            ),
            modifier = Modifier,
            bottomSpace = 0.dp,
            onGoToAlternateProduct = { _, _ -> },
        )
    }
}

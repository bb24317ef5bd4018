/*
 * Renders AlternateProductsContent with an empty product list. It sits inside a full-size surface
 * box rounded 12 dp at the bottom corners only.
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
fun EmptyAlternateProductsPreview() {
    // The content starts at the top-start corner.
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
        // Only alternateProducts is set, so every other field of AlternateProductsUiState keeps
        // its default. The callback ignores both arguments, and bottomSpace is zero.
        AlternateProductsContent(
            uiState = AlternateProductsUiState(
                alternateProducts = emptyList()
            ),
            modifier = Modifier,
            bottomSpace = 0.dp,
            onGoToAlternateProduct = { _, _ -> },
        )
    }
}

/*
 * Builds an AlternateProductsUiState from two hard-coded products and renders it through
 * AlternateProductsContent inside a full-size, surface-coloured box. Nothing is read from outside.
 * The navigation callback ignores both of its arguments, and bottomSpace is zero.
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
fun AlternateProductsPreview() {
    // Only the bottom two corners of the background are rounded, by 12 dp, and the top corners
    // stay square. The content is pinned to the top-start corner.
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
        // The two products differ in the optional fields. The first has a long brand name, a brand
        // image URL and hasExtraSavings set to true. The second has a null brand image URL and
        // hasExtraSavings set to false.
        AlternateProductsContent(
            uiState = AlternateProductsUiState(
                alternateProducts = listOf(
                    AlternateProductUiState(
                        id = "1",
                        productName = "Product 1",
                        price = "$10.00",
                        productImageUrl = "https://example.com/product1.jpg",
                        brandName = "Brand that has a very long name",
                        brandImageUrl = "https://example.com/brandA.jpg",
                        productUrl = "https://example.com/product1",
                        hasExtraSavings = true
                    ),
                    AlternateProductUiState(
                        id = "2",
                        productName = "Product 2",
                        price = "$15.00",
                        productImageUrl = "",
                        brandName = "Brand B",
                        brandImageUrl = null,
                        productUrl = "https://example.com/product2",
                        hasExtraSavings = false
                    ),
                )
            ),
            modifier = Modifier,
            bottomSpace = 0.dp,
            onGoToAlternateProduct = { _, _ -> },
        )
    }
}

package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsUiState

/**
 * The alternatives tab: the header, then one row per product (a tap goes to the product), or a
 * loading or empty text. bottomSpace is added after the last row so it can scroll clear of the
 * navigation bar.
 */
@Composable
internal fun AlternateProductsContent(
    modifier: Modifier = Modifier,
    bottomSpace: Dp = 0.dp,
    uiState: AlternateProductsUiState,
    onGoToAlternateProduct: (url: String, id: String) -> Unit,
) {
    Box(modifier = modifier.padding(horizontal = 16.dp), contentAlignment = Alignment.TopStart) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { AlternateProductsHeader() }
            if (uiState.alternateProducts.isEmpty()) {
                item {
                    Text(
                        text = stringResource(
                            if (uiState.isLoading) R.string.quabeza_alternate_loading
                            else R.string.quabeza_alternate_empty
                        ),
                        color = ExtendedTheme.colors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            items(uiState.alternateProducts.size) { index ->
                AlternateProductItem(uiState.alternateProducts[index], onGoToAlternateProduct)
            }
            item { Spacer(Modifier.height(bottomSpace + 16.dp)) }
        }
    }
}

@Composable
private fun AlternateProductItem(
    product: AlternateProductUiState,
    onGoToAlternateProduct: (url: String, id: String) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, ExtendedTheme.colors.border, RoundedCornerShape(6.dp))
            .clickable { onGoToAlternateProduct(product.productUrl, product.id) }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An empty image URL shows the placeholder icon.
        AsyncImage(
            shape = RoundedCornerShape(5.dp),
            thumbnailUrl = product.productImageUrl,
            configuration = ImageSizeConfiguration.Fixed(64.dp),
            backgroundColor = ExtendedTheme.colors.surfaceVariant,
            borderColor = ExtendedTheme.colors.border,
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = product.productName,
                color = ExtendedTheme.colors.textPrimary,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = product.price,
                color = ExtendedTheme.colors.textSecondary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(
                    shape = RoundedCornerShape(3.dp),
                    thumbnailUrl = product.brandImageUrl ?: "",
                    configuration = ImageSizeConfiguration.Fixed(16.dp),
                    backgroundColor = ExtendedTheme.colors.surfaceVariant,
                    borderColor = ExtendedTheme.colors.border,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = product.brandName,
                    color = ExtendedTheme.colors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Marks products whose shop has coupons.
            if (product.hasExtraSavings) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        painter = painterResource(R.drawable.quabeza_discount_fire_icon),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = ExtendedTheme.colors.highlight,
                    )
                    Text(
                        text = stringResource(R.string.quabeza_alternate_extra_savings),
                        color = ExtendedTheme.colors.highlight,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/*
 * Lays out the coupons tab from a CouponsUiState as a single LazyColumn. The column holds a brand
 * header row, an empty-state text when couponList is empty, one CouponListItem per coupon, and
 * then CouponsListSpacerItem followed by a bottomSpace gap. Tapping a row stores its code in local
 * selectedCoupon state and passes it to onCouponClick. A LaunchedEffect keyed on that state and on
 * uiState.copiedCode then finishes the copy, so the result depends on the state the caller feeds
 * back.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.showPopup
import app.quabeza.sdk.internal.ui.viewmodel.CouponsUiState

/**
 * The coupons tab: the brand, then one row per coupon, or a short text when there are none.
 * bottomSpace is added after the last row so it can scroll clear of the navigation bar.
 */
@Composable
internal fun CouponsListContent(
    modifier: Modifier = Modifier,
    bottomSpace: Dp = 0.dp,
    uiState: CouponsUiState,
    onCouponClick: (code: String) -> Unit,
    onCopy: (code: String) -> Unit,
) {
    // The context is captured during composition because the LaunchedEffect block cannot read
    // CompositionLocals, yet showPopup needs a Context there.
    val context = LocalContext.current

    // As in BestPriceContent: a tap marks the code copied in the view model; the code goes to the
    // clipboard and to onCopy (once) when the state does not carry a copied code.
    var selectedCoupon by remember { mutableStateOf<String?>(null) }
    // The effect restarts whenever either key changes. Clearing selectedCoupon before the popup
    // makes the restart it triggers find code null and do nothing, so onCopy fires at most once
    // per tap.
    LaunchedEffect(uiState.copiedCode, selectedCoupon) {
        val code = selectedCoupon
        if (uiState.copiedCode == null && code != null) {
            selectedCoupon = null
            showPopup(code, context)
            onCopy(code)
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            item {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp).padding(top = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AsyncImage(
                        shape = RoundedCornerShape(5.dp),
                        thumbnailUrl = uiState.brandImageUrl,
                        configuration = ImageSizeConfiguration.Fixed(32.dp),
                        backgroundColor = ExtendedTheme.colors.surfaceVariant,
                        borderColor = ExtendedTheme.colors.border,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        uiState.brandName,
                        color = ExtendedTheme.colors.titleColor,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
            // With an empty list this text is the only middle item, since items(0) below adds
            // nothing. The column then holds the header, this text and the two trailing spacers.
            if (uiState.couponList.isEmpty()) {
                item {
                    Text(
                        stringResource(R.string.quabeza_coupons_empty),
                        modifier = Modifier.padding(14.dp),
                        color = ExtendedTheme.colors.descriptionColor,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            // showDivider is false only for the last index. With three coupons, indices 0 and 1
            // get a divider and index 2 does not.
            items(uiState.couponList.size) { index ->
                val coupon = uiState.couponList[index]
                // The row's copy callback sets selectedCoupon, which restarts the effect above,
                // and also reports the code through onCouponClick.
                CouponListItem(
                    title = coupon.title,
                    description = coupon.description,
                    code = coupon.code,
                    isCopied = coupon.isCopied,
                    showDivider = index < uiState.couponList.size - 1,
                    onCopy = { code ->
                        selectedCoupon = code
                        onCouponClick(code)
                    },
                )
            }
            item { CouponsListSpacerItem() }
            // bottomSpace defaults to 0 dp, so without a value the list ends right after
            // CouponsListSpacerItem.
            item { Spacer(Modifier.height(bottomSpace)) }
        }
    }
}

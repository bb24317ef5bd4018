/*
 * Renders a list of price offers from different sites, or a placeholder screen when there are
 * none. BestPriceContent keeps a locally selected coupon code and passes a wrapped click handler
 * through BestPricesListContent and addBestPricesItems down to each BestPriceItem, whose expanded
 * coupon rows report taps back up. A LaunchedEffect watches that selection together with the
 * state's copiedCode, and when the state carries no copied code it shows a popup and calls onCopy.
 * Each row remembers its own expanded flag, so opening the coupons in one row leaves the others
 * unchanged.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.showPopup
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceContentUiState

/**
 * Shows the best-price list for the state, or the empty screen when there are no entries.
 * bottomSpace becomes extra space after the last row, so the list can scroll clear of whatever
 * covers the bottom.
 */
@Composable
internal fun BestPriceContent(
    modifier: Modifier,
    bottomSpace: Dp,
    uiState: BestPriceContentUiState,
    onGoToSite: (url: String, id: String) -> Unit,
    onCouponClick: (code: String) -> Unit,
    onCopy: (code: String) -> Unit,
    onShowExtraSavings: (id: String) -> Unit,
) {
    // Read during composition because a composition local can only be read there; the effect's
    // coroutine uses this captured context later when it calls showPopup.
    val context = LocalContext.current

    // Seeded from the state's copiedCode on first composition only, since remember has no key;
    // after that only the wrapped click handler and the effect write it. If it starts non-null and
    // the state later drops its copied code, the effect below fires for that seeded value.
    var selectedCoupon by remember { mutableStateOf(uiState.copiedCode) }

    // Fires when a coupon was picked on this screen but the state does not carry a copied code.
    // The effect runs when either changes, and the pick is cleared, so it fires once per pick.
    LaunchedEffect(uiState.copiedCode, selectedCoupon) {
        // Example: copiedCode is null and the user taps coupon "SAVE10", so selectedCoupon becomes
        // "SAVE10", the effect restarts, this check passes, and the popup and onCopy("SAVE10")
        // run. While copiedCode is non-null a tap is only stored, and it is acted on once
        // copiedCode turns null.
        if (uiState.copiedCode == null && selectedCoupon != null) {
            // Reading into a lambda parameter gives a stable non-null local, because a delegated
            // var cannot be smart cast.
            selectedCoupon?.let { code ->
                selectedCoupon = null
                showPopup(code, context)
                onCopy(code)
            }
        }
    }

    Box(
        modifier = modifier.padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // An empty list shows the placeholder instead of a LazyColumn, so the last-row spacer
        // logic never runs with a size of zero.
        if (uiState.bestPrices.isEmpty()) {
            BestPricesEmptyContent()
        } else {
            // The tap is recorded locally before it is forwarded, so the effect above sees it.
            BestPricesListContent(
                bottomPadding = bottomSpace.value,
                bestPrices = uiState.bestPrices,
                onGoToSite = onGoToSite,
                onCouponClick = { code ->
                    selectedCoupon = code
                    onCouponClick(code)
                },
                onShowExtraSavings = onShowExtraSavings,
            )
        }
    }
}

/**
 * Receives the bottom space as a plain Float taken from Dp.value and forwards it unchanged to
 * addBestPricesItems, which turns it back into dp.
 */
@Composable
private fun BestPricesListContent(
    bottomPadding: Float,
    bestPrices: List<BestPriceUiState>,
    onGoToSite: (url: String, id: String) -> Unit,
    onCouponClick: (code: String) -> Unit,
    onShowExtraSavings: (id: String) -> Unit,
) {
    // spacedBy adds a 16dp gap between every pair of items, including after the empty leading
    // item, which is what pushes the first real row down from the top.
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        addBestPricesItems(
            bestPrices = bestPrices,
            onGoToSite = onGoToSite,
            onCouponClick = onCouponClick,
            bottomPadding = bottomPadding,
            onShowExtraSavings = onShowExtraSavings,
        )
    }
}

/**
 * Adds one empty leading item and then one item per price. Items get no explicit key, so each
 * row's remembered state, such as isExpanded, is tied to its position rather than to its id.
 */
private fun LazyListScope.addBestPricesItems(
    bestPrices: List<BestPriceUiState>,
    onGoToSite: (url: String, id: String) -> Unit,
    onCouponClick: (code: String) -> Unit,
    onShowExtraSavings: (id: String) -> Unit,
    bottomPadding: Float,
) {
    // Has zero height. Its only effect is the 16dp spacedBy gap that follows it, so the first
    // offer starts 16dp below the top of the list.
    item { }

    // Rows are looked up by index so the index can also decide whether this is the last row.
    items(bestPrices.size) { index ->
        val bestPriceUiState = bestPrices[index]

        Column {
            BestPriceItem(
                id = bestPriceUiState.id,
                isBestPrice = bestPriceUiState.isBestPrice,
                isCurrentSite = bestPriceUiState.isCurrentSite,
                price = bestPriceUiState.price,
                navigationUrl = bestPriceUiState.navigationUrl,
                brandName = bestPriceUiState.brandName,
                brandImageUrl = bestPriceUiState.brandImageUrl,
                hasExtraSavings = bestPriceUiState.hasExtraSavings,
                coupons = bestPriceUiState.extraSavings,
                onGoToSite = onGoToSite,
                onCouponClick = onCouponClick,
                onShowExtraSavings = onShowExtraSavings,
            )

            // Only the last row gets the trailing space. For example, bottomPadding 56 gives a 72dp
            // spacer. The column puts it below the row in the same item, so no extra spacedBy gap
            // is added after it.
            if (index == bestPrices.size - 1) {
                // Float plus 16 is converted back with .dp. Even with a bottomPadding of 0 the
                // last row still gets 16dp below it.
                Spacer(
                    modifier = Modifier.height(
                        (bottomPadding + 16).dp,
                    )
                )
            }
        }
    }
}

/**
 * Draws one offer card: an optional lowest-price label above a bordered box that holds the logo,
 * price and brand, either a current-site badge or a go-to-site button, and, when expanded, the
 * coupon list. coupons defaults to empty, so an expanded row without coupons adds nothing under
 * the header.
 */
@Composable
private fun BestPriceItem(
    id: String,
    isBestPrice: Boolean,
    isCurrentSite: Boolean,
    price: String,
    navigationUrl: String,
    brandName: String,
    brandImageUrl: String,
    hasExtraSavings: Boolean,
    coupons: List<CouponUiState> = emptyList(),
    onGoToSite: (url: String, id: String) -> Unit,
    onCouponClick: (code: String) -> Unit,
    onShowExtraSavings: (id: String) -> Unit,
) {
    // Uses remember rather than rememberSaveable, so a row that leaves the lazy list's composition
    // comes back collapsed.
    var isExpanded by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth()) {
        // Only the best-price row gets the label and the 10dp gap before its card.
        if (isBestPrice) {
            Column(
                modifier = Modifier.background(
                    color = ExtendedTheme.colors.highlight.copy(alpha = 0.4f),
                    shape = RoundedCornerShape(8.dp)
                )
            ) {
                Text(
                    text = stringResource(R.string.quabeza_best_price_lowest_price),
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    color = ExtendedTheme.colors.textPrimary,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            Spacer(modifier = Modifier.height(10.dp))
        }

        // The highlight border marks the best-price card. Other cards use the surface color for
        // their border.
        Box(
            modifier = Modifier.border(
                width = 1.dp,
                color = if (isBestPrice) ExtendedTheme.colors.highlight else ExtendedTheme.colors.surface,
                shape = RoundedCornerShape(6.dp)
            )
        ) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the left column all the width that remains, so the badge or
                    // button on the right keeps its natural size.
                    Column(modifier = Modifier.weight(1f)) {
                        Row {
                            AsyncImage(
                                thumbnailUrl = brandImageUrl,
                                modifier = Modifier,
                                shape = RoundedCornerShape(5.dp),
                                configuration = ImageSizeConfiguration.Fixed(48.dp),
                                backgroundColor = ExtendedTheme.colors.surface,
                            )

                            Spacer(modifier = Modifier.width(12.dp))

                            Column {
                                Text(
                                    text = price,
                                    color = ExtendedTheme.colors.textSecondary,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.titleLarge,
                                )
                                Text(
                                    text = brandName,
                                    color = ExtendedTheme.colors.textPrimary,
                                    fontWeight = FontWeight.Medium,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }

                        // The expand toggle appears only on the current site's row when it has
                        // extra savings. isExpanded is set nowhere else, so the coupon list can
                        // open only on such a row.
                        if (isCurrentSite && hasExtraSavings) {
                            Spacer(modifier = Modifier.height(14.dp))
                            Row(
                                modifier = Modifier.clickable {
                                    // Collapsing flips the flag back without calling
                                    // onShowExtraSavings.
                                    isExpanded = !isExpanded
                                    // The callback fires when the list gets expanded.
                                    if (isExpanded) onShowExtraSavings(id)
                                },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    text = stringResource(R.string.quabeza_best_price_add_extra_savings),
                                    color = ExtendedTheme.colors.textSecondary,
                                    style = MaterialTheme.typography.bodyMedium,
                                )

                                // The chevron follows isExpanded: up while the coupons are shown,
                                // down while they are hidden.
                                Icon(
                                    painter = painterResource(
                                        if (isExpanded) R.drawable.quabeza_chevron_up
                                        else R.drawable.quabeza_chevron_down
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier.size(24.dp),
                                    tint = ExtendedTheme.colors.textSecondary,
                                )
                            }
                        }
                    }

                    // The current site shows a badge instead of the go-to-site button, so its row
                    // never offers a link to the site the user is already on.
                    if (isCurrentSite) {
                        Box(
                            modifier = Modifier.background(
                                color = ExtendedTheme.colors.surface,
                                shape = RoundedCornerShape(2.dp)
                            )
                        ) {
                            Text(
                                text = stringResource(R.string.quabeza_best_price_current_site),
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
                                color = ExtendedTheme.colors.onHighlight,
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    } else {
                        // The best-price row gets the link color. Other rows use the muted border
                        // color for both the icon and the text.
                        val linkColor = if (isBestPrice) ExtendedTheme.colors.link
                        else ExtendedTheme.colors.border

                        // A tap passes this row's navigationUrl and id to onGoToSite. The filled
                        // background is requested only for the best-price row.
                        Row(
                            modifier = Modifier
                                .background(
                                    color = if (isBestPrice) ExtendedTheme.colors.border else Color.Unspecified,
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .border(
                                    width = 1.dp,
                                    color = ExtendedTheme.colors.border,
                                )
                                .clickable { onGoToSite(navigationUrl, id) },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.quabeza_external_link_icon),
                                contentDescription = null,
                                modifier = Modifier.padding(start = 6.dp, top = 6.dp, bottom = 6.dp),
                                tint = linkColor,
                            )
                            Text(
                                text = stringResource(R.string.quabeza_best_price_go_to_site),
                                modifier = Modifier.padding(end = 6.dp),
                                color = linkColor,
                                fontWeight = FontWeight.Medium,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }

                // Coupons are drawn inside the bordered box, below the header row. Each coupon's
                // copy tap goes to onCouponClick, which BestPriceContent wraps so that it records
                // the selection first.
                if (isExpanded) {
                    // A divider follows every coupon except the last. For example, with three
                    // coupons, indexes 0 and 1 get a divider and index 2 does not.
                    coupons.forEachIndexed { index, coupon ->
                        CouponListItem(
                            title = coupon.title,
                            description = coupon.description,
                            code = coupon.code,
                            isCopied = coupon.isCopied,
                            showDivider = index < coupons.size - 1,
                            onCopy = onCouponClick,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Placeholder with a centered image, a title and supporting text, placed with fixed spacers from
 * the top.
 */
@Composable
private fun BestPricesEmptyContent() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(64.dp))

        // Color.Unspecified turns off tinting, so the drawable keeps its own colors.
        Icon(
            painter = painterResource(R.drawable.quabeza_best_price_empty_image),
            contentDescription = null,
            tint = Color.Unspecified,
        )

        Spacer(modifier = Modifier.height(58.dp))

        Text(
            text = stringResource(R.string.quabeza_best_price_empty_title),
            modifier = Modifier.fillMaxWidth(),
            color = ExtendedTheme.colors.textSecondary,
            fontSize = 18.sp,
            lineHeight = 25.sp,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyLarge,
        )

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = stringResource(R.string.quabeza_best_price_empty_supporting_text),
            modifier = Modifier.fillMaxWidth(),
            color = ExtendedTheme.colors.textSecondary,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

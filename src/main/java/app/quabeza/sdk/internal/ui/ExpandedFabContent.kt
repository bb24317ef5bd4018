/*
 * Builds a bottom-anchored panel that shows coupons, best-price and alternate-product tabs over a
 * pill-shaped navigation bar. ExpandedFabContent reads the three view models' state flows and
 * turns the panel's callbacks into ViewAction values sent through onAction. SdkPopup keeps its own
 * selected-tab state in a MutableState; the tab helpers write to it and then report the choice.
 * The navigation bar measures its own height into a second MutableState<Dp>, and every tab content
 * reads that value as its bottom space. The small top-level helpers read and write these two
 * states and forward copied codes.
 */
package app.quabeza.sdk.internal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.compose.AlternateProductsContent
import app.quabeza.sdk.internal.ui.compose.AppIcon
import app.quabeza.sdk.internal.ui.compose.BestPriceContent
import app.quabeza.sdk.internal.ui.compose.CouponsListContent
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsUiState
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsViewModel
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceContentUiState
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceViewModel
import app.quabeza.sdk.internal.ui.viewmodel.CouponsUiState
import app.quabeza.sdk.internal.ui.viewmodel.CouponsViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * No-op default for SdkPopup's onCloseClick, so callers that omit a close handler get a close icon
 * that does nothing.
 */
internal fun emptyDismiss() {}

/**
 * No-op default for onCouponCopiedAction; ExpandedFabContent does not pass one, so a copy there
 * only sends ViewAction.CopyCode.
 */
internal fun emptyAction() {}

/**
 * Reports the copied code first, then runs the follow-up action. This order lets the action assume
 * the code has already been handed on.
 */
internal fun copyCouponForCoupons(
    onCouponCopied: (String) -> Unit,
    onCouponCopiedAction: () -> Unit,
    code: String,
) {
    onCouponCopied(code)
    onCouponCopiedAction()
}

/**
 * Same body and order as copyCouponForCoupons. It is the separate entry point for copies made from
 * the best-price tab.
 */
internal fun copyCouponForBestPrice(
    onCouponCopied: (String) -> Unit,
    onCouponCopiedAction: () -> Unit,
    code: String,
) {
    onCouponCopied(code)
    onCouponCopiedAction()
}

/**
 * Writes the local tab state before calling onTabSelected. The panel switches tabs on its own, and
 * the callback only reports the choice.
 */
internal fun selectCouponsTab(
    onTabSelected: (SelectedTab) -> Unit,
    selectedTabState: MutableState<SelectedTab>,
) {
    val value = SelectedTab.Coupons
    setSelectedTab(selectedTabState, value)
    onTabSelected(value)
}

/**
 * Same sequence as selectCouponsTab, with SelectedTab.BestPrice.
 */
internal fun selectBestPriceTab(
    onTabSelected: (SelectedTab) -> Unit,
    selectedTabState: MutableState<SelectedTab>,
) {
    val value = SelectedTab.BestPrice
    setSelectedTab(selectedTabState, value)
    onTabSelected(value)
}

/**
 * Same sequence as selectCouponsTab, with SelectedTab.AlternativeProducts.
 */
internal fun selectAlternativeProductsTab(
    onTabSelected: (SelectedTab) -> Unit,
    selectedTabState: MutableState<SelectedTab>,
) {
    val value = SelectedTab.AlternativeProducts
    setSelectedTab(selectedTabState, value)
    onTabSelected(value)
}

/**
 * Reading .value during composition subscribes the caller, so writes through setSelectedTab
 * recompose every place that calls this.
 */
internal fun getSelectedTab(selectedTabState: MutableState<SelectedTab>): SelectedTab =
    selectedTabState.value

internal fun setSelectedTab(
    selectedTabState: MutableState<SelectedTab>,
    value: SelectedTab,
) {
    selectedTabState.value = value
}

/**
 * Reading .value during composition subscribes each tab content to the measured bottom-bar height.
 */
internal fun getDpValue(dpState: MutableState<Dp>): Dp = dpState.value

internal fun setDpState(
    dpState: MutableState<Dp>,
    value: Dp,
) {
    dpState.value = value
}

/**
 * Converts the measured height from pixels to Dp with the receiver Density. For example, 168 px at
 * density 2.0 gives 84.dp. mutableStateOf uses structural equality by default, so writing the same
 * Dp again does not trigger recomposition.
 */
internal fun Density.updateMeasuredHeight(
    dpState: MutableState<Dp>,
    coordinates: LayoutCoordinates,
) {
    setDpState(dpState, coordinates.size.height.toDp())
}

/**
 * These three unwrap collected flow state; reading .value during composition ties recomposition to
 * new emissions.
 */
internal fun State<AlternateProductsUiState>.toAlternateProductsUiState(): AlternateProductsUiState =
    value

internal fun State<CouponsUiState>.toCouponsUiState(): CouponsUiState = value

internal fun State<BestPriceContentUiState>.toBestPriceUiState(): BestPriceContentUiState = value

/**
 * Each item is 88.dp wide. Because padding comes before clickable in the modifier chain, the touch
 * area is inset 6.dp top and bottom.
 */
@Composable
internal fun NavigationItem(
    modifier: Modifier = Modifier,
    name: String,
    painter: Painter,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier =
            modifier
                .width(88.dp)
                .padding(vertical = 6.dp)
                .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The pill is 88 − 2×16 = 56.dp wide. The icon's 16.dp horizontal and 8.dp vertical
        // padding around 24.dp gives 56×40.dp, so the icon exactly fills it. The 100.dp corner
        // radius rounds both ends fully.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .then(
                        if (selected) {
                            Modifier.background(
                                ExtendedTheme.colors.primaryContainer,
                                RoundedCornerShape(100.dp),
                            )
                        } else {
                            Modifier
                        },
                    ),
            contentAlignment = Alignment.TopStart,
        ) {
            // The explicit Center alignment overrides the Box's TopStart, which only affects
            // children without their own alignment.
            Icon(
                painter = painter,
                modifier =
                    Modifier
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .align(Alignment.Center)
                        .size(24.dp),
                contentDescription = name,
                tint = if (selected) Color(0xFFE3E1FF) else Color(0xFF918FB9),
            )
        }
        Text(
            text = name,
            style =
                MaterialTheme.typography.bodyMedium.copy(
                    letterSpacing = 0.5.sp,
                    fontWeight = FontWeight.Normal,
                ),
            color = if (selected) Color(0xFFE3E1FF) else Color(0xFF918FB9),
        )
    }
}

/**
 * Renders the panel from three state flows. The selectedTab argument seeds the local tab state
 * only once. bottomPadding is in pixels and is converted with the current density, so 48 px at
 * density 3.0 becomes 16.dp.
 */
@Composable
@Suppress("LongMethod", "LongParameterList")
internal fun SdkPopup(
    name: String = "Program Name",
    couponsUiStateFlow: StateFlow<CouponsUiState>,
    bestPriceContentUiStateFlow: StateFlow<BestPriceContentUiState>,
    alternateProductsUiStateFlow: StateFlow<AlternateProductsUiState>,
    selectedTab: SelectedTab = SelectedTab.Coupons,
    bottomPadding: Int = 0,
    onAlternatesTabShown: () -> Unit,
    onTabSelected: (SelectedTab) -> Unit,
    onCouponsListCouponClick: (String) -> Unit,
    onBestPriceCouponClick: (String) -> Unit,
    onCouponCopied: (String) -> Unit,
    onGoToSite: (String, String) -> Unit,
    onGoToAlternateProduct: (String, String) -> Unit,
    onShowExtraSavings: (String) -> Unit,
    onCloseClick: () -> Unit = ::emptyDismiss,
    onCouponCopiedAction: () -> Unit = ::emptyAction,
) {
    val density = LocalDensity.current
    // remember has no key, so a later change to selectedTab is ignored while this composable stays
    // in composition. Only the nav items change the tab afterwards.
    val selectedTabState = remember { mutableStateOf(selectedTab) }

    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(bottom = with(density) { bottomPadding.toDp() })
                .background(
                    ExtendedTheme.colors.surface,
                ),
    ) {
        // Measured height of the bottom navigation bar, used as bottom space by the tab contents
        val bottomSpaceDpState = remember { mutableStateOf(0.dp) }
        // Holds both the card and the navigation bar. The bar is declared later, so it is drawn on
        // top of the card's lower edge.
        Box(
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(8.dp),
        ) {
            // Collected here rather than inside the card, because both the alternate-products
            // content and the nav bar's isEnabled check read it.
            val alternateProductsUiState = alternateProductsUiStateFlow.collectAsStateWithLifecycle()
            // The card takes 85% of the available height, anchored to the bottom.
            Column(
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .fillMaxHeight(0.85f)
                        .padding(horizontal = 8.dp)
                        .background(
                            color = Color(0xFFF3F2FF),
                            shape = RoundedCornerShape(12.dp),
                        ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        AppIcon(
                            modifier = Modifier.size(28.dp),
                        )
                        Spacer(modifier = Modifier.width(8.dp))

                        // A single line with ellipsis keeps a long program name from pushing the
                        // close icon out of the header row.
                        Text(
                            text = name,
                            style = MaterialTheme.typography.bodyLarge,
                            color = Color.Black,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    Icon(
                        modifier = Modifier.clickable(onClick = onCloseClick),
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = ExtendedTheme.colors.onSurface,
                    )
                }
                // Only the bottom corners are rounded, so the content area joins the header flush
                // and matches the card's 12.dp outer radius at the bottom.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .background(
                                color = ExtendedTheme.colors.surfaceVariant,
                                shape =
                                    RoundedCornerShape(
                                        topStart = 0.dp,
                                        topEnd = 0.dp,
                                        bottomStart = 12.dp,
                                        bottomEnd = 12.dp,
                                    ),
                            ),
                ) {
                    // The coupons and best-price contents always stay in composition. The
                    // unselected one is shrunk to 0.dp instead of removed, so its remembered state
                    // and flow collection survive tab switches.
                    CouponsListContent(
                        modifier =
                            Modifier.then(
                                if (getSelectedTab(
                                        selectedTabState,
                                    ) == SelectedTab.Coupons
                                ) {
                                    Modifier.fillMaxSize()
                                } else {
                                    Modifier.size(0.dp)
                                },
                            ),
                        bottomSpace = getDpValue(bottomSpaceDpState),
                        uiState = couponsUiStateFlow.collectAsStateWithLifecycle().toCouponsUiState(),
                        onCouponClick = onCouponsListCouponClick,
                        onCopy = {
                            copyCouponForCoupons(
                                onCouponCopied = onCouponCopied,
                                onCouponCopiedAction = onCouponCopiedAction,
                                code = it,
                            )
                        },
                    )
                    // Hidden the same way as the coupons content: full size only while BestPrice
                    // is selected, 0.dp otherwise.
                    BestPriceContent(
                        modifier =
                            Modifier.then(
                                if (getSelectedTab(
                                        selectedTabState,
                                    ) == SelectedTab.BestPrice
                                ) {
                                    Modifier.fillMaxSize()
                                } else {
                                    Modifier.size(0.dp)
                                },
                            ),
                        bottomSpace = getDpValue(bottomSpaceDpState),
                        uiState =
                            bestPriceContentUiStateFlow
                                .collectAsStateWithLifecycle()
                                .toBestPriceUiState(),
                        onGoToSite = onGoToSite,
                        onCouponClick = onBestPriceCouponClick,
                        onCopy = {
                            copyCouponForBestPrice(
                                onCouponCopied = onCouponCopied,
                                onCouponCopiedAction = onCouponCopiedAction,
                                code = it,
                            )
                        },
                        onShowExtraSavings = onShowExtraSavings,
                    )
                    // Unlike the other two tabs, this content leaves composition when another tab
                    // is chosen. The Unit-keyed LaunchedEffect does not restart on recomposition,
                    // but it runs again each time this block re-enters. That means
                    // onAlternatesTabShown fires on every switch to this tab, including the first
                    // frame when it is the initial tab.
                    if (getSelectedTab(selectedTabState) == SelectedTab.AlternativeProducts) {
                        AlternateProductsContent(
                            modifier = Modifier.fillMaxSize(),
                            bottomSpace = getDpValue(bottomSpaceDpState),
                            uiState = alternateProductsUiState.toAlternateProductsUiState(),
                            onGoToAlternateProduct = onGoToAlternateProduct,
                        )
                        // Notify that alternate products tab is shown
                        LaunchedEffect(Unit) {
                            onAlternatesTabShown()
                        }
                    }
                }
            }
            // Overlays the navigation bar at the bottom of the card. onGloballyPositioned comes
            // last in the chain and reports the pill's layout, whose height the tab contents use.
            Row(
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 4.dp)
                        .wrapContentWidth()
                        .background(
                            ExtendedTheme.colors.primaryContainer.copy(alpha = 0.85f),
                            RoundedCornerShape(100.dp),
                        ).onGloballyPositioned {
                            // On the first frame the bottom space is still 0.dp. After this layout
                            // pass writes the real height, each tab recomposes with it.
                            density.updateMeasuredHeight(
                                bottomSpaceDpState,
                                it,
                            )
                        },
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top,
            ) {
                // With alternates enabled, the bar is 3×88 + 8 + 8 + 8 = 288.dp wide. Without them
                // it is 2×88 + 16 + 16 = 208.dp, so the two-item bar gets wider margins.
                val isAlternateEnabled = alternateProductsUiState.toAlternateProductsUiState().isEnabled
                NavigationItem(
                    modifier =
                        Modifier.then(
                            if (isAlternateEnabled) {
                                Modifier.padding(start = 8.dp)
                            } else {
                                Modifier.padding(start = 16.dp)
                            },
                        ),
                    name = stringResource(R.string.quabeza_coupons_tab_name),
                    painter = painterResource(R.drawable.quabeza_coupon_tag_nav_icon),
                    selected = getSelectedTab(selectedTabState) is SelectedTab.Coupons,
                    onClick = { selectCouponsTab(onTabSelected, selectedTabState) },
                )

                NavigationItem(
                    modifier =
                        Modifier.then(
                            if (isAlternateEnabled) {
                                Modifier.padding(end = 8.dp)
                            } else {
                                Modifier.padding(end = 16.dp)
                            },
                        ),
                    name = stringResource(R.string.quabeza_best_price_tab_name),
                    painter = painterResource(R.drawable.quabeza_best_price_nav_icon),
                    selected = getSelectedTab(selectedTabState) is SelectedTab.BestPrice,
                    onClick = { selectBestPriceTab(onTabSelected, selectedTabState) },
                )

                // Only this nav item depends on isEnabled. The tab contents above are chosen from
                // selectedTabState alone.
                if (isAlternateEnabled) {
                    NavigationItem(
                        modifier = Modifier.padding(end = 8.dp),
                        name = stringResource(R.string.quabeza_alternate_tab_name),
                        painter = painterResource(R.drawable.quabeza_alt_nav_icon),
                        selected = getSelectedTab(selectedTabState) is SelectedTab.AlternativeProducts,
                        onClick = {
                            selectAlternativeProductsTab(onTabSelected, selectedTabState)
                        },
                    )
                }
            }
        }
    }
}

/**
 * An exhaustive when over the enum, so adding a DefaultTab constant fails to compile until it is
 * mapped here.
 */
internal fun DefaultTab.toSelectedTab(): SelectedTab =
    when (this) {
        DefaultTab.COUPONS -> SelectedTab.Coupons
        DefaultTab.BEST_PRICE -> SelectedTab.BestPrice
        DefaultTab.ALTERNATIVE_PRODUCTS -> SelectedTab.AlternativeProducts
    }

/**
 * Binds the three view models onto [SdkPopup]: their states feed the tabs, and the panel's
 * actions reach the node as [ViewAction]s through onAction. dismissAction has no hook in the
 * panel (a copy must not remove the FAB the node shows next).
 */
@Composable
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun ExpandedFabContent(
    defaultTab: DefaultTab,
    couponsViewModel: CouponsViewModel,
    bestPriceViewModel: BestPriceViewModel,
    alternateProductsViewModel: AlternateProductsViewModel,
    programName: String,
    bottomPadding: Int,
    onAction: (Any?) -> Unit,
    onCouponsListCouponClick: State<(String) -> Unit>,
    onBestPriceCouponClick: State<(String) -> Unit>,
    closeAction: () -> Unit,
    dismissAction: () -> Unit,
    onAlternatesTabShown: State<() -> Unit>,
) {
    // The State-wrapped callbacks are read with .value when each event happens, not when the
    // lambda is built, so later updates to them take effect without new lambdas.
    // defaultTab.toSelectedTab() is evaluated on every recomposition, but SdkPopup keeps only its
    // first value.
    SdkPopup(
        name = programName,
        couponsUiStateFlow = couponsViewModel.uiState,
        bestPriceContentUiStateFlow = bestPriceViewModel.uiState,
        alternateProductsUiStateFlow = alternateProductsViewModel.state,
        selectedTab = defaultTab.toSelectedTab(),
        bottomPadding = bottomPadding,
        onAlternatesTabShown = { onAlternatesTabShown.value() },
        onTabSelected = { onAction(ViewAction.TabSelected(it)) },
        onCouponsListCouponClick = { onCouponsListCouponClick.value(it) },
        onBestPriceCouponClick = { onBestPriceCouponClick.value(it) },
        onCouponCopied = { onAction(ViewAction.CopyCode(it)) },
        onGoToSite = { url, id -> onAction(ViewAction.GoToSite(url, id)) },
        onGoToAlternateProduct = { url, id -> onAction(ViewAction.GoToAlternateSite(url, id)) },
        onShowExtraSavings = { onAction(ViewAction.ShowExtraSavings(it)) },
        onCloseClick = closeAction,
    )
}

/*
 * A product-page node in the UI state machine that shows a floating FAB and, on tap, a
 * product-discovery popup built from coupons, comparison, search and page data read from the
 * node's inventory. execute takes the negative transition when neither comparison nor search data
 * exists; otherwise it shows the FAB. Tapping the FAB opens discovery. Closing discovery reshows
 * the FAB, copying a code reshows it with the code and then moves positive, and following a link
 * removes the view and moves positive. The messageShown flag and the inventory keys
 * ALREADY_SHOW_PRODUCT_MESSAGES, FAB_POSITION_DATA and PRODUCT_SEARCH_DATA carry state between
 * these callbacks.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.content.Context
import app.quabeza.sdk.external.stripToPath
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.ComparisonAnalytics
import app.quabeza.sdk.internal.analytics.FabType
import app.quabeza.sdk.internal.analytics.logFabClick
import app.quabeza.sdk.internal.analytics.logFabMove
import app.quabeza.sdk.internal.analytics.logFabShow
import app.quabeza.sdk.internal.analytics.logTabSwitch
import app.quabeza.sdk.internal.analytics.trackCopyCodeForCoupon
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.domain.browsers.UrlFollower
import app.quabeza.sdk.internal.domain.browsers.followWithDemandCheck
import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType.*
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.domain.model.ProductSearch
import app.quabeza.sdk.internal.ui.DefaultTab
import app.quabeza.sdk.internal.ui.FabPositionData
import app.quabeza.sdk.internal.ui.PageInfoResult
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewData.PopupViewDataType
import app.quabeza.sdk.internal.ui.PopupViewType
import app.quabeza.sdk.internal.ui.ProductInfo
import app.quabeza.sdk.internal.ui.ViewAction
import kotlin.time.Duration.Companion.minutes

/**
 * Node that chooses between the negative transition and the FAB, then drives the FAB-to-discovery
 * popup cycle through display callbacks.
 */
internal class ShowProductsDiscoveryNode : UiTreeNode() {

    /**
     * Resolved from Deps.sdkConfig on first read, which happens only while building FAB or
     * discovery view data.
     */
    private val sdkConfigLazy = lazy { createSdkConfig() }
    private val sdkConfig by sdkConfigLazy

    /**
     * True means the FAB's text bubble is suppressed. showFabMessage sets it from the two-minute
     * cooldown, and markMessageShown sets it after the first display so later displays do not
     * refresh the timestamp.
     */
    private var messageShown = false

    private fun createSdkConfig(): SdkConfig =
        Deps.sdkConfig

    /**
     * Leads to ShowCopyCodeNode only when COUPON_LIST holds a non-empty list. A missing inventory,
     * a missing list or an empty list gives TerminalNode.
     */
    override fun createSuccessNode(): TreeNode =
        inventory?.load<List<*>>(COUPON_LIST)
            ?.takeIf { it.isNotEmpty() }
            ?.let { ShowCopyCodeNode() }
            ?: TerminalNode()

    /**
     * Without product data the node shows nothing and takes the negative branch; the coupons of
     * the page are then shown by the same node the positive branch leads to.
     */
    override fun createFailureNode(): TreeNode = createSuccessNode()

    /**
     * All inventory reads happen before switching to the main scope, and PRODUCT_SEARCH_DATA is
     * read here only for the negative check. showFabMessage reads it again, so a result later
     * stored by storeProductSearch is used when the FAB is shown again.
     */
    override suspend fun execute() {
        val couponList = inventory?.load<List<*>>(COUPON_LIST).orEmpty()
        val display = inventory?.load<PopupDisplay>(POPUP_DISPLAY)
        val productComparison = inventory?.load<ProductComparison>(PRODUCT_COMPARE_DATA)
        val productSearch = inventory?.load<ProductSearch>(PRODUCT_SEARCH_DATA)
        val productInfo = inventory?.load<PageInfoResult>(PAGE_INFO)?.productInfo
        val pageInfo = inventory?.load<PageInfoResult>(PAGE_INFO)
        executeInMainScope {
            if (productComparison == null && productSearch == null) {
                transitionTo(TreeTransition.Negative)
            } else {
                showFabMessage(display, couponList, productComparison, productInfo, pageInfo)
            }
        }
    }

    private fun showFabMessage(
        popupDisplay: PopupDisplay?,
        couponList: List<*>,
        productComparison: ProductComparison?,
        productInfo: ProductInfo?,
        pageInfo: PageInfoResult?,
        copiedCode: String = ""
    ) {
        // An absent URL becomes the empty string, and its stripped path is then used as the
        // cooldown key.
        val currentUrl = inventory?.load<String>(CURRENT_URL) ?: ""
        val alreadyShowMap: Map<String, Long>? = inventory?.load(ALREADY_SHOW_PRODUCT_MESSAGES)
        val productSearch = inventory?.load<ProductSearch>(PRODUCT_SEARCH_DATA)

        val path = stripToPath(currentUrl)
        // A path never shown gives 0, so the elapsed time is huge and the bubble is shown. A path
        // shown 30 s ago gives 30000 < 120000, so the bubble is suppressed unless a copied code is
        // passed.
        val lastShownTime = alreadyShowMap?.get(path) ?: 0L
        val timeSinceLastMessage = System.currentTimeMillis() - lastShownTime
        // The FAB message is suppressed if it was shown for this path within the last two minutes,
        // except the copied-code message, which is always shown
        messageShown = copiedCode.isEmpty() && timeSinceLastMessage < 2.minutes.inWholeMilliseconds

        // Falls back to a fresh FabPositionData when no position has been saved yet.
        val fabPositionData = inventory?.load<FabPositionData>(FAB_POSITION_DATA) ?: FabPositionData()
        // A comparison whose lowest-price offer is the reference product gives
        // COMPARISON_LOWEST_PRICE, and any other lowest-price offer gives COMPARISON. A comparison
        // with no lowest-price offer falls back to ALTERNATIVES if search data exists, else CODES.
        // The same fallback applies without a comparison.
        val fabType = when {
            productComparison != null -> {
                val best = productComparison.productOffers.firstOrNull { it.isLowestPrice == true }
                if (best != null) {
                    if (best.isReferenceProduct == true) FabType.COMPARISON_LOWEST_PRICE else FabType.COMPARISON
                } else {
                    if (productSearch != null) FabType.ALTERNATIVES else FabType.CODES
                }
            }

            productSearch != null -> FabType.ALTERNATIVES
            else -> FabType.CODES
        }
        // Logged on every call, including when no popupDisplay is available and nothing is shown.
        logFabShow(fabType, false)

        if (popupDisplay != null) {
            val popupViewData = PopupViewData().apply {
                // The callback stores the fabPositionData object loaded above under
                // FAB_POSITION_DATA and logs a move.
                add(PopupViewDataType.FAB_POSITION_CALLBACK) { saveFabPosition(fabPositionData) }
                add(PopupViewDataType.FAB_POSITION_DATA, fabPositionData)
                // The view gets the inverse of the cooldown flag: true means display the bubble.
                add(PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE, !messageShown)
                add(PopupViewDataType.CURRENT_URL, currentUrl)
                add(PopupViewDataType.COPIED_COUPON, copiedCode)
                add(PopupViewDataType.COUPON_LIST, couponList)
                productInfo?.let {
                    add(PopupViewDataType.PRODUCT_INFO, it)
                }
                pageInfo?.let {
                    add(PopupViewDataType.PAGE_INFO, it)
                }
                productComparison?.let {
                    add(PopupViewDataType.PRODUCT_COMPARISON, it)
                }
                add(PopupViewDataType.PRODUCT_SEARCH_ENABLED, sdkConfig.isFeatureEnabled)
                productSearch?.let {
                    add(PopupViewDataType.PRODUCT_SEARCH, it)
                }
            }
            // The first display records the shown time for this path. Any action from the FAB
            // opens discovery, and dismissal saves the position and removes the view.
            popupDisplay.show(
                PopupViewType.FabMessageProductDiscovery,
                onDisplay = { markMessageShown(alreadyShowMap, path) },
                onAction = {
                    onFabTapped(fabType, popupDisplay, currentUrl, couponList, productComparison, productSearch, productInfo, pageInfo, it)
                },
                onDismissAction = { saveFabPositionAndHide(fabPositionData, popupDisplay) },
                data = popupViewData
            )
        }
    }

    /**
     * Records a path's display time at most once per flag cycle. The loaded map is copied before
     * the write, and the whole map is saved back under ALREADY_SHOW_PRODUCT_MESSAGES.
     */
    private fun markMessageShown(
        alreadyShowMap: Map<String, Long>?,
        path: String
    ) {
        if (!messageShown) {
            messageShown = true
            val currShowMap = alreadyShowMap?.toMutableMap() ?: mutableMapOf()
            currShowMap[path] = System.currentTimeMillis()
            inventory?.save(ALREADY_SHOW_PRODUCT_MESSAGES, currShowMap)
        }
    }

    private fun onFabTapped(
        fabType: FabType,
        popupDisplay: PopupDisplay,
        currentUrl: String,
        couponList: List<*>,
        productComparison: ProductComparison?,
        productSearch: ProductSearch?,
        productInfo: ProductInfo?,
        pageInfo: PageInfoResult?,
        action: Any?
    ) {
        // The click is logged with the type computed when the FAB was shown, not recomputed.
        logFabClick(fabType, false)
        showProductDiscovery(popupDisplay, currentUrl, couponList, productComparison, productSearch, productInfo, pageInfo)
    }

    private fun showProductDiscovery(
        popupDisplay: PopupDisplay?,
        currentUrl: String,
        couponList: List<*>,
        productComparison: ProductComparison?,
        productSearch: ProductSearch?,
        productInfo: ProductInfo?,
        pageInfo: PageInfoResult?
    ) {
        if (popupDisplay != null) {
            val popupViewData = PopupViewData().apply {
                add(PopupViewDataType.PROGRAM_NAME, Deps.onboarding.appName)
                add(PopupViewDataType.CURRENT_URL, currentUrl)
                add(PopupViewDataType.COUPON_LIST, couponList)
                // A comparison with at least one offer opens on BEST_PRICE. Otherwise, an enabled
                // feature flag opens ALTERNATIVE_PRODUCTS, and else COUPONS.
                when {
                    productComparison != null && productComparison.productOffers.isNotEmpty() -> add(PopupViewDataType.SELECTED_TAB, DefaultTab.BEST_PRICE)
                    sdkConfig.isFeatureEnabled -> add(PopupViewDataType.SELECTED_TAB, DefaultTab.ALTERNATIVE_PRODUCTS)
                    else -> add(PopupViewDataType.SELECTED_TAB, DefaultTab.COUPONS)
                }
                productInfo?.let {
                    add(PopupViewDataType.PRODUCT_INFO, it)
                }
                pageInfo?.let {
                    add(PopupViewDataType.PAGE_INFO, it)
                }
                productComparison?.let {
                    add(PopupViewDataType.PRODUCT_COMPARISON, it)
                }
                productSearch?.let {
                    add(PopupViewDataType.PRODUCT_SEARCH, it)
                }
                // The discovery view can hand back a fresh search result, which is persisted only
                // when it is a ProductSearch.
                add(PopupViewDataType.FAB_DATA_CALLBACK) { data: Any ->
                    storeProductSearch(data)
                }
            }
            // Actions go to handleDiscoveryAction. Dismissal only removes the view, while closing
            // reshows the FAB without a copied code, so the cooldown applies again.
            popupDisplay.show(
                viewType = PopupViewType.ProductDiscovery,
                onAction = {
                    handleDiscoveryAction(popupDisplay, couponList, productComparison, productInfo, pageInfo, it)
                },
                onDismissAction = {
                    closePopup(popupDisplay)
                },
                onCloseAction = {
                    showFabMessageWithoutCode(popupDisplay, couponList, productComparison, productInfo, pageInfo)
                },
                data = popupViewData
            )
        }
    }

    /* Result of callback from onAction of productDiscovery from abovementioned function showProductDiscovery. */
    private fun handleDiscoveryAction(
        popupDisplay: PopupDisplay,
        couponList: List<*>,
        productComparison: ProductComparison?,
        productInfo: ProductInfo?,
        pageInfo: PageInfoResult?,
        action: Any?
    ) {
        // The FAB is reshown with the copied code and the positive transition is launched
        // afterwards. A non-empty code always displays the bubble, while an empty code falls back
        // to the cooldown check.
        if (action is ViewAction.CopyCode) {
            messageShown = false
            with(ComparisonAnalytics) { this@ShowProductsDiscoveryNode.trackCopyCode(action.code) }
            showFabMessage(popupDisplay, couponList, productComparison, productInfo, pageInfo, action.code)
            if (action.code.isNotEmpty()) {
                trackCopyCodeForCoupon(action.code)
            }
            launchInMainScope {
                transitionTo(TreeTransition.Positive)
            }
        } else if (action is ViewAction.GoToSite) {
            // Both site actions follow the URL the same way, differing only in which action type
            // carries it.
            launchInMainScope { followUrl(action.url, action.productId, popupDisplay) }
        } else if (action is ViewAction.GoToAlternateSite) {
            launchInMainScope { followUrl(action.url, action.productId, popupDisplay) }
        } else if (action is ViewAction.ShowExtraSavings) {
            // Extra-savings and tab-switch actions are only tracked and change no view or state.
            with(ComparisonAnalytics) { this@ShowProductsDiscoveryNode.trackAddExtraSavings(action.productId) }
        } else if (action is ViewAction.TabSelected) {
            logTabSwitch(action.tab)
        }
    }

    private fun closePopup(popupDisplay: PopupDisplay) {
        popupDisplay.removeCurrentView()
    }

    /* Result of callback from onCloseAction of productDiscovery from abovementioned function showProductDiscovery. */
    private fun showFabMessageWithoutCode(
        popupDisplay: PopupDisplay,
        couponList: List<*>,
        productComparison: ProductComparison?,
        productInfo: ProductInfo?,
        pageInfo: PageInfoResult?
    ) {
        showFabMessage(popupDisplay, couponList, productComparison, productInfo, pageInfo)
    }

    /**
     * Used for drag moves of the FAB, so it both logs and persists the position.
     */
    private fun saveFabPosition(fabPositionData: FabPositionData) {
        logFabMove(false)
        inventory?.save(FAB_POSITION_DATA, fabPositionData)
    }

    /**
     * Dismissal persists the position without logging a move, then removes the FAB view.
     */
    private fun saveFabPositionAndHide(
        fabPositionData: FabPositionData,
        popupDisplay: PopupDisplay
    ) {
        inventory?.save(FAB_POSITION_DATA, fabPositionData)
        popupDisplay.removeCurrentView()
    }

    private fun storeProductSearch(productSearchResult: Any) {
        if (productSearchResult is ProductSearch) {
            inventory?.save(PRODUCT_SEARCH_DATA, productSearchResult)
        }
    }

    /**
     * The product is tracked only when an id is given. The URL is followed only when both a
     * Context and a UrlFollower are in the inventory, yet the view is always removed and the
     * positive transition always launched.
     */
    private suspend fun followUrl(
        url: String,
        productId: String?,
        popupDisplay: PopupDisplay,
    ) {
        if (productId != null) {
            with(ComparisonAnalytics) { this@ShowProductsDiscoveryNode.trackGoToProduct(productId) }
        }
        (inventory?.load<Context>(CONTEXT))?.let { context ->
            (inventory?.load<UrlFollower>(URL_FOLLOWER))?.followWithDemandCheck(context, url)
        }

        popupDisplay.removeCurrentView()
        launchInMainScope {
            transitionTo(TreeTransition.Positive)
        }
    }
}

/*
 * Shows a floating coupon button with a "code copied" message and lets the user reopen the coupon
 * list from it. execute reads the popup display, coupon list and current URL from the shared
 * inventory and calls showCopyCodeMessage. Clicking the button opens showCouponFoundView, whose
 * copy, close and navigation actions either bring back the button or move the tree on with a
 * positive transition. The sameDomainCopy flag is computed from the stored LAST_COPY_CODE_DOMAIN
 * and set again in recordCopiedDomain; it decides whether the button shows its message.
 */
package app.quabeza.sdk.internal.domain.machine.states

import android.content.Context
import app.quabeza.sdk.external.getBaseDomain
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.analytics.AlternativeProductsAnalytics
import app.quabeza.sdk.internal.analytics.ComparisonAnalytics
import app.quabeza.sdk.internal.analytics.FabType
import app.quabeza.sdk.internal.analytics.logFabClick
import app.quabeza.sdk.internal.analytics.logFabMove
import app.quabeza.sdk.internal.analytics.logFabShow
import app.quabeza.sdk.internal.analytics.logTabSwitch
import app.quabeza.sdk.internal.analytics.trackCopyCodeForCoupon
import app.quabeza.sdk.internal.analytics.trackShow
import app.quabeza.sdk.internal.analytics.trackTryLater
import app.quabeza.sdk.internal.domain.QuabezaRepo
import app.quabeza.sdk.internal.domain.browsers.UrlFollower
import app.quabeza.sdk.internal.domain.browsers.followWithDemandCheck
import app.quabeza.sdk.internal.ui.DefaultTab
import app.quabeza.sdk.internal.ui.FabPositionData
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.ui.PopupViewData
import app.quabeza.sdk.internal.ui.PopupViewType
import app.quabeza.sdk.internal.ui.ViewAction
import kotlinx.coroutines.launch

class ShowCopyCodeNode : UiTreeNode() {
    private val repo: QuabezaRepo by lazy { Deps.quabezaRepo }
    /**
     * True when the current URL's base domain matches the last stored copy domain, or once the
     * message view has been displayed; while true the button is shown without its message.
     */
    private var sameDomainCopy = false

    override suspend fun execute() {
        executeInMainScope {
            val popupDisplay = inventory?.load(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
            val couponList = inventory?.load(TreeInventoryType.COUPON_LIST) as List<*>? ?: emptyList<Any?>()
            val currentUrl = inventory?.load(TreeInventoryType.CURRENT_URL) as String?
            if (Deps.genericListener != null) {
                showCopyCodeMessage(popupDisplay, couponList, currentUrl)
            } else {
                showCopyCodeMessage(popupDisplay, couponList, currentUrl)
            }
        }
    }

    /**
     * Only this node's two view types are removed; any other view on screen stays.
     */
    override suspend fun pause() {
        executeInMainScope {
            val popupDisplay = inventory?.load(TreeInventoryType.POPUP_DISPLAY) as PopupDisplay?
            popupDisplay?.currentViewType?.let { viewType ->
                if (viewType == PopupViewType.Coupons ||
                    viewType == PopupViewType.FabMessageCopyCode
                ) {
                    popupDisplay.removeCurrentView()
                }
            }
        }
    }

    private fun showCopyCodeMessage(
        popupDisplay: PopupDisplay?,
        couponList: List<*>,
        currentUrl: String?,
        code: String = ""
    ) {
        // A null currentUrl, as passed from showCouponFoundView, always gives false here, so the
        // message is shown. Otherwise it is true only if the stored domain equals
        // getBaseDomain(currentUrl).
        val lastCopyCodeDomain = inventory?.load(TreeInventoryType.LAST_COPY_CODE_DOMAIN) as String?
        sameDomainCopy = currentUrl != null && lastCopyCodeDomain != null &&
            lastCopyCodeDomain == getBaseDomain(currentUrl)

        // With no saved position a default FabPositionData is used and handed to the view.
        val fabPosition = inventory?.load(TreeInventoryType.FAB_POSITION_DATA) as FabPositionData?
            ?: FabPositionData()
        logFabShow(fabType = FabType.CODES, isCheckoutFab = false)

        Deps.genericListener
        if (popupDisplay != null) {
            // Show the FAB with the copied code message
            val viewType = PopupViewType.FabMessageCopyCode
            val data = PopupViewData().apply {
                // Saves the captured fabPosition object back to the inventory each time the view
                // reports a move.
                add(PopupViewData.PopupViewDataType.FAB_POSITION_CALLBACK) {
                    logFabMove(isCheckoutFab = false)
                    inventory?.save(TreeInventoryType.FAB_POSITION_DATA, fabPosition)
                }
                add(PopupViewData.PopupViewDataType.COUPON_LIST, couponList)
                add(PopupViewData.PopupViewDataType.COPIED_COUPON, code)
                add(PopupViewData.PopupViewDataType.FAB_POSITION_DATA, fabPosition)
                // With sameDomainCopy true the button appears without the copied-code message.
                add(
                    PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE,
                    !sameDomainCopy
                )
            }
            // Recording the domain on display means a later visit to the same base domain
            // suppresses the message.
            popupDisplay.show(
                viewType, onDisplay = { recordCopiedDomain(currentUrl) },
                onAction = { action ->
                    logFabClick(fabType = FabType.CODES, isCheckoutFab = false)
                    // Back to Coupon Found view
                    showCouponFoundView(popupDisplay, couponList)
                },
                onDismissAction = {
                    inventory?.save(TreeInventoryType.FAB_POSITION_DATA, fabPosition)
                    popupDisplay.removeCurrentView()
                },
                data = data
            )
        }
    }

    /**
     * Builds the coupon list view on the Coupons tab, with the program name taken from the
     * onboarding data.
     */
    private fun showCouponFoundView(
        popupDisplay: PopupDisplay?,
        couponList: List<*>
    ) {
        trackShow()
        if (popupDisplay != null) {
            val viewType = PopupViewType.Coupons
            val data = PopupViewData().apply {
                add(PopupViewData.PopupViewDataType.SELECTED_TAB, DefaultTab.COUPONS)
                add(PopupViewData.PopupViewDataType.PROGRAM_NAME, Deps.onboarding.appName)
                add(PopupViewData.PopupViewDataType.COUPON_LIST, couponList)
            }
            popupDisplay.show(viewType,
                onAction = { action ->
                    if (action is ViewAction.CopyCode) {
                        // The flag is cleared and the URL passed as null, so the message is shown
                        // with the copied code and recordCopiedDomain stores no domain.
                        sameDomainCopy = false
                        showCopyCodeMessage(popupDisplay, couponList, null, action.code)
                        // An empty code is shown but not tracked.
                        if (action.code.isNotEmpty()) {
                            trackCopyCodeForCoupon(action.code)
                        }
                        // onAction is not a suspend lambda, so the transition is launched in the
                        // node's scope.
                        scope.launch {
                            transitionTo(TreeTransition.Positive)
                        }
                    } else if (action is ViewAction.GoToSite) {
                        val productId = action.productId
                        if (productId != null) {
                            // trackGoToProduct is an extension declared inside
                            // ComparisonAnalytics; with brings it into scope, with this node as
                            // its receiver.
                            with(ComparisonAnalytics) { this@ShowCopyCodeNode.trackGoToProduct(productId) }
                        }
                        scope.launch {
                            handleNavigation(action.url, popupDisplay)
                        }
                    } else if (action is ViewAction.GoToAlternateSite) {
                        if (action.productId != null) {
                            with(AlternativeProductsAnalytics) { this@ShowCopyCodeNode.trackProductClick() }
                        }
                        scope.launch {
                            handleNavigation(action.url, popupDisplay)
                        }
                    } else if (action is ViewAction.TabSelected) {
                        logTabSwitch(action.tab)
                    }
                },
                onDismissAction = { popupDisplay.removeCurrentView() },
                onCloseAction = { trackTryLater(); showCopyCodeMessage(popupDisplay, couponList, null, "") },
                data = data
            )
        }
    }

    /**
     * Follows the URL only when both the context and the follower are in the inventory. The view
     * is removed and the tree moves on either way.
     */
    private suspend fun handleNavigation(url: String, popupDisplay: PopupDisplay) {
        val context = inventory?.load(TreeInventoryType.CONTEXT) as Context?
        val urlFollower = inventory?.load(TreeInventoryType.URL_FOLLOWER) as UrlFollower?
        if (context != null && urlFollower != null) {
            urlFollower.followWithDemandCheck(context, url)
        }
        popupDisplay.removeCurrentView()
        // The transition is wrapped in executeInMainScope because this method is launched from a
        // coroutine.
        executeInMainScope { transitionTo(TreeTransition.Positive) }
    }

    private fun recordCopiedDomain(url: String?) {
        // Runs its store at most once until the flag is cleared again: after the first display
        // sets it, later displays leave the stored domain unchanged.
        if (!sameDomainCopy) {
            sameDomainCopy = true
            if (url != null) {
                val domain = getBaseDomain(url)
                // A URL with no base domain stores nothing, so the previously stored domain is
                // kept.
                if (domain != null) {
                    inventory?.save(TreeInventoryType.LAST_COPY_CODE_DOMAIN, domain)
                }
            }
        }
    }

}

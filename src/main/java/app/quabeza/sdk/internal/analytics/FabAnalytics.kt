/*
 * Builds and sends FAB-category analytics events for tab switches and for a FAB being shown,
 * clicked or moved on a TreeNode. Every event goes through buildAndSendEvent, which creates a
 * Fab-category builder, names it after the event type, runs a caller-supplied lambda to add
 * parameters and then tracks it. FAB events pass through sendFabEvent, whose parameter order is
 * fixed: an optional decorator first, then the checkout flag, then the FAB type when one is given.
 * The show event alone carries a first-time flag, and that flag is marked as tracked only after
 * the event is sent.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.ui.SelectedTab

internal fun TreeNode.logTabSwitch(selectedTab: SelectedTab) {
    // The when is used as a value and has no else branch, so a new SelectedTab value will not
    // compile until it is given a name here.
    val tab = when (selectedTab) {
        SelectedTab.Coupons -> "coupons"
        SelectedTab.BestPrice -> "best_price"
        SelectedTab.AlternativeProducts -> "alternatives"
    }
    buildAndSendEvent("tab_switch") {
        addTabParams(this@logTabSwitch, tab, it)
    }
}

internal fun TreeNode.logFabShow(fabType: FabType, isCheckoutFab: Boolean) {
    sendFabEvent(
        node = this,
        eventType = "show",
        isCheckoutFab = isCheckoutFab,
        fabType = fabType,
        decorator = ::addFirstTimeFlag
    )
    // Marking after the send means the event just sent reported the state from before this show.
    Analytics.markFirstTimeTracked(AnalyticsName.EventCategory.Fab, "show")
}

private fun addTabParams(node: TreeNode, tab: String, builder: AnalyticsEvent.Builder) {
    node.addProductName(builder)
    node.addProductBarcode(builder)
    builder.putString("tab", tab)
}

internal fun TreeNode.logFabClick(fabType: FabType, isCheckoutFab: Boolean) {
    sendFabEvent(
        node = this, eventType = "click",
        isCheckoutFab = isCheckoutFab, fabType = fabType
    )
}

internal fun TreeNode.logFabMove(isCheckoutFab: Boolean) {
    // A move event carries only the checkout flag and no fab_type, because fabType defaults to
    // null.
    sendFabEvent(this, "move", isCheckoutFab)
}

/**
 * With the default no-op decorator, only the checkout flag and an optional fab_type are added.
 */
private fun sendFabEvent(
    node: TreeNode,
    eventType: String,
    isCheckoutFab: Boolean,
    fabType: FabType? = null,
    decorator: (AnalyticsEvent.Builder) -> Unit = ::addNoParams
) = buildAndSendEvent(eventType) { applyFabParams(decorator, isCheckoutFab, fabType, it) }

private fun addNoParams(unused: AnalyticsEvent.Builder) {
    // Do nothing
}

private fun applyFabParams(
    decorator: (AnalyticsEvent.Builder) -> Unit,
    isCheckoutFab: Boolean,
    fabType: FabType?,
    builder: AnalyticsEvent.Builder
) {
    decorator.invoke(builder)
    addCheckoutFlag(builder, isCheckoutFab)
    // A null fabType leaves the fab_type key out instead of writing a placeholder.
    fabType?.let { fabType -> addFabType(builder, fabType) }
}

private fun addFirstTimeFlag(builder: AnalyticsEvent.Builder) {
    builder.putBoolean("first_time", Analytics.isFirstTimeEvent(AnalyticsName.EventCategory.Fab, "show"))
}

private fun addCheckoutFlag(builder: AnalyticsEvent.Builder, checkout: Boolean) {
    builder.putBoolean("checkout", checkout)
}

private fun addFabType(builder: AnalyticsEvent.Builder, fabType: FabType) {
    builder.putString("fab_type", fabType.analyticsName())
}

// Creates a FAB category event, lets the caller add its parameters and sends it
private fun buildAndSendEvent(eventType: String, decorate: (AnalyticsEvent.Builder) -> Unit) {
    val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.Fab)
    builder.setName(eventType)
    decorate.invoke(builder)
    Analytics.trackEvent(builder)
}

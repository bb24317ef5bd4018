package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeNode

internal object ShoppingAnalytics {
    /**
     * Sends product_detected with the node's product name and barcode, the same product parameters
     * that tab switches carry.
     */
    internal fun TreeNode.logProductDetected() {
        val analytics = Analytics
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.ShoppingAnalytics)
        builder.setName("product_detected")
        addProductName(builder)
        addProductBarcode(builder)
        analytics.trackEvent(builder)
    }
}

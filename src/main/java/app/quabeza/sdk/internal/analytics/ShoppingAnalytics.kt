/*
 * Sends a ShoppingAnalytics-category "product_detected" event carrying the node's product name and
 * barcode.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeNode

internal object ShoppingAnalytics {
    /**
     * This member extension can only be called with ShoppingAnalytics in scope.
     */
    internal fun TreeNode.logProductDetected() {
        val builder = AnalyticsEvent.Builder(AnalyticsName.EventCategory.ShoppingAnalytics)
        builder.setName("product_detected")
        addProductName(builder)
        addProductBarcode(builder)
        Analytics.trackEvent(builder)
    }
}

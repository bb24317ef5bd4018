/*
 * Builds and sends a "product_click" analytics event in the Alternatives category from a tree
 * node, adding the node's product name and barcode and a flag for whether comparison offers exist.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.domain.model.ProductComparison

internal object AlternativeProductsAnalytics {

    fun TreeNode.trackProductClick() {
        Analytics.trackEvent(
            AnalyticsEvent.Builder(AnalyticsName.EventCategory.Alternatives)
                .apply {
                    name = "product_click"
                    this@trackProductClick.addProductName(this)
                    this@trackProductClick.addProductBarcode(this)
                    // The flag is false when the node has no inventory, no stored comparison data
                    // or no offers, and true only for a non-empty offer list.
                    putBoolean(
                        "product_comparison_available",
                        inventory?.load<ProductComparison>(TreeInventoryType.PRODUCT_COMPARE_DATA)?.productOffers?.isNotEmpty() ?: false
                    )
                },
        )
    }
}

/*
 * Builds and sends comparison-category analytics events for a tree node. Each public tracker sets
 * an event name, adds fields read from the node's inventory and passes the builder to
 * Analytics.trackEvent. Price and lowest-price fields come from the stored product comparison, and
 * currency comes from the page info. Any field whose source is missing is left out rather than
 * sent empty.
 */
package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.ui.PageInfoResult

internal object ComparisonAnalytics {
    fun TreeNode.trackAddExtraSavings(productId: String) {
        val treeNode = this
        with(AnalyticsEvent.Builder(AnalyticsName.EventCategory.Comparison)) {
            setName("add_extra_savings")
            treeNode.addProductName(this)
            treeNode.addProductBarcode(this)
            treeNode.addIsAlreadyLowestPrice(this)
            // Price is that of the offer whose id matches productId, so a product absent from the
            // offers adds no price.
            treeNode.addPrice(this, productId)
            treeNode.addCurrency(this)

            Analytics.trackEvent(this)
        }
    }

    fun TreeNode.trackCopyCode(code: String) {
        val treeNode = this
        with(AnalyticsEvent.Builder(AnalyticsName.EventCategory.Comparison)) {
            setName("copy_code")

            treeNode.addCouponsAvailable(this)
            treeNode.addCode(this, code)

            Analytics.trackEvent(this)
        }
    }

    fun TreeNode.trackGoToProduct(productId: String) {
        val treeNode = this
        // The page's own price is read up front and added as current_price next to the chosen
        // offer's price.
        val currentPrice = treeNode.inventory
            ?.load<PageInfoResult>(TreeInventoryType.PAGE_INFO)
            ?.productInfo?.price

        with(AnalyticsEvent.Builder(AnalyticsName.EventCategory.Comparison)) {
            setName("go_to_product")

            treeNode.addProductName(this)
            treeNode.addProductBarcode(this)
            treeNode.addIsAlreadyLowestPrice(this)
            treeNode.addPrice(this, productId)
            treeNode.addCurrency(this)
            currentPrice?.let { putString("current_price", it) }

            Analytics.trackEvent(this)
        }
    }

    private fun TreeNode.addIsAlreadyLowestPrice(builder: AnalyticsEvent.Builder) {
        // True only when some offer is both the lowest price and the reference product, and null
        // flags count as false. A missing offer list omits the key, while an empty one gives
        // false.
        inventory?.load<ProductComparison>(TreeInventoryType.PRODUCT_COMPARE_DATA)?.productOffers?.let {
            builder.putBoolean(
                "is_already_lowest_price",
                it.any { offer -> offer.isLowestPrice == true && offer.isReferenceProduct == true }
            )
        }
    }

    private fun TreeNode.addPrice(builder: AnalyticsEvent.Builder, productId: String) {
        inventory?.load<ProductComparison>(TreeInventoryType.PRODUCT_COMPARE_DATA)?.productOffers
            ?.find { it.id == productId }
            ?.convertedPrice?.amount
            ?.let { builder.putString("price", it) }
    }

    private fun TreeNode.addCurrency(builder: AnalyticsEvent.Builder) {
        inventory?.load<PageInfoResult>(TreeInventoryType.PAGE_INFO)?.productInfo?.currency?.let {
            builder.putString("currency", it)
        }
    }
}

package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.ui.PageInfoResult

internal fun TreeNode.addCouponsAvailable(builder: AnalyticsEvent.Builder) {
    // An empty coupon list still records 0; with no list the key is left out.
    inventory?.load<List<*>>(TreeInventoryType.COUPON_LIST)?.let {
        builder.putInt("coupons_available", it.size)
    }
}

internal fun TreeNode.addProductBarcode(builder: AnalyticsEvent.Builder) {
    inventory?.load<PageInfoResult>(TreeInventoryType.PAGE_INFO)?.productInfo?.barcode?.let {
        builder.putString("product_barcode", it)
    }
}

internal fun TreeNode.addProductName(builder: AnalyticsEvent.Builder) {
    inventory?.load<PageInfoResult>(TreeInventoryType.PAGE_INFO)?.productInfo?.name?.let {
        // Only the first 50 characters of the name are sent.
        builder.putString("product_name", it.take(50))
    }
}

/**
 * The receiver is unused; the code is added as given.
 */
internal fun TreeNode.addCode(builder: AnalyticsEvent.Builder, code: String) {
    builder.putString("code", code)
}

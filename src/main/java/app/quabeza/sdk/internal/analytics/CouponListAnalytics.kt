package app.quabeza.sdk.internal.analytics

import app.quabeza.sdk.internal.domain.machine.states.TreeNode

fun TreeNode.trackTryLater() {
    trackEvent("try_later") { builder ->
        addCouponsAvailable(builder)
    }
}

fun TreeNode.trackShow() {
    trackEvent("show") { builder ->
        addCouponsAvailable(builder)
    }
}

/**
 * This shares the name "copy_code" with the comparison event and differs only by category.
 */
fun TreeNode.trackCopyCodeForCoupon(code: String) {
    trackEvent("copy_code") { builder ->
        addCouponsAvailable(builder)
        addCode(builder, code)
    }
}

internal fun trackEvent(eventType: String, decorate: (AnalyticsEvent.Builder) -> Unit) {
    with(AnalyticsEvent.Builder(AnalyticsName.EventCategory.CouponList)) {
        setName(eventType)
        // The lambda runs after setName, so it can add fields and can also replace the name.
        decorate(this)
        Analytics.trackEvent(this)
    }
}

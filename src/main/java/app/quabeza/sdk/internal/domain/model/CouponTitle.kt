/*
 * Derives a short discount label from a coupon's description.
 */
package app.quabeza.sdk.internal.domain.model

internal object CouponTitle {
    fun Coupon.extractDiscount(): String? {

        var result: String? = null

        if (description.contains("%")) {
            // The first match of digits followed by % wins: "Save 15% or 20%" gives "15%", and a
            // "%" with no digits before it gives null.
            result = "\\d+%".toRegex().find(description)?.value
        } else if (description.contains("free shipping", ignoreCase = true)) {
            result = "Free Shipping"
        }

        return result
    }
}

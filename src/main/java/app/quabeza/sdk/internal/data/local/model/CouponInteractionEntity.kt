/*
 * Holds a brand domain and its last use time, which may be null.
 */
package app.quabeza.sdk.internal.data.local.model

import java.time.LocalDateTime

data class CouponInteractionEntity(
    val brandDomain: String,
    val lastUseTime: LocalDateTime?
)

/*
 * Declares the coupon queries that Room implements: one lists every coupon with its interaction
 * record, and one matches coupons by brand domain.
 */
package app.quabeza.sdk.internal.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import app.quabeza.sdk.internal.data.local.model.CouponEntity
import app.quabeza.sdk.internal.data.local.model.CouponWithInteractionEntity

@Suppress(
    "SpellCheckingInspection"
)
@Dao
public interface CouponDao {
    @Transaction
    @Query("SELECT * FROM coupon")
    public suspend fun getAllCoupons(): List<CouponWithInteractionEntity>

    /**
     * LOWER on both sides makes the match ignore ASCII letter case.
     */
    @Query("SELECT * FROM coupon WHERE LOWER(brand_domain)=LOWER(:brandDomain)")
    public suspend fun findByBrandDomain(brandDomain: String): List<CouponEntity>
}

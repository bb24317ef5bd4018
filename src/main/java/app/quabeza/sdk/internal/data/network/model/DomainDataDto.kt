package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of `GET coupon/config/{brand}`. The "type" key picks the version; a missing or unknown type
 * decodes to [Unknown] (the default deserializer registered in CsdkApi.kt's json).
 */
@Serializable
internal sealed class DomainDataDto {

    @Serializable
    @SerialName("unknown")
    data object Unknown : DomainDataDto()

    @Serializable
    @SerialName("v1")
    data class DomainDataV1Dto(
        val domain: String,
        val coupons: List<CouponDto> = emptyList(),
        @SerialName("checkout_pages")
        val checkoutPages: List<CheckoutPageDto> = emptyList(),
    ) : DomainDataDto()
}

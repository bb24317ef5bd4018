/*
 * Defines a sealed set of event categories, each holding the string value it stands for. All of
 * them are kotlinx.serialization types, so EventCategory serializes polymorphically, and the
 * SerialName on each subtype identifies it. Custom covers any other category by using its name as
 * the value.
 */
package app.quabeza.sdk.internal.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Holds EventCategory, as the SerialNames below name it.
 */
object AnalyticsName {
@Serializable
@SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory")
sealed class EventCategory(val value: String) {
    @Serializable
    @SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory.ShoppingAnalytics")
    object ShoppingAnalytics : EventCategory("shopping_analytics")

    @Serializable
    @SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory.Monetization")
    object Monetization : EventCategory("monetization")

    @Serializable
    @SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory.Install")
    object Install : EventCategory("install")

    /**
     * The value is onboardingv4 rather than onboarding, so matching by string needs that exact
     * text.
     */
    @Serializable
    @SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory.Onboarding")
    object Onboarding : EventCategory("onboardingv4")

    @Serializable
    @SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory.Sdk")
    object Sdk : EventCategory("sdk")

    @Serializable
    @SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory.Fab")
    object Fab : EventCategory("fab")

    @Serializable
    @SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory.Comparison")
    object Comparison : EventCategory("comparison")

    @Serializable
    @SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory.Alternatives")
    object Alternatives : EventCategory("alternatives")

    @Serializable
    @SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory.CouponList")
    object CouponList : EventCategory("coupon_list")

    /**
     * As a data class, two Custom instances with the same name are equal. Its name can also equal
     * a fixed category's value, such as sdk, while remaining a different type.
     */
    @Serializable
    @SerialName("app.quabeza.sdk.internal.analytics.AnalyticsName.EventCategory.Custom")
    data class Custom(val name: String) : EventCategory(name)
}
}

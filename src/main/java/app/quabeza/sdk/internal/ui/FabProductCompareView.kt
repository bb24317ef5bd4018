package app.quabeza.sdk.internal.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.ui.PopupViewData.PopupViewDataType
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import app.quabeza.sdk.internal.ui.compose.FabWithShrinkingContent
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.internal.ui.compose.SdkTheme
import app.quabeza.sdk.internal.ui.compose.codeCopiedContent
import app.quabeza.sdk.internal.ui.compose.couponsAvailableContent

class FabProductCompareView(context: Context) : QuabezaFabView(context) {
    private val context2: Context = context
    override fun buildFabContent(
        isMoving: Boolean,
        fabStickEdge: FabStickEdge,
        popupViewData: PopupViewData,
        onShrinkingFinished: () -> Unit
    ): @Composable () -> Unit {
        // A missing key yields null, but a stored value of another type throws ClassCastException
        // at these casts.
        val copiedCoupon =
            popupViewData.getData(PopupViewDataType.COPIED_COUPON) as String?
        val couponList = (popupViewData.getData(PopupViewDataType.COUPON_LIST) as List<*>?) ?: listOf<Any>()
        val productComparison: ProductComparison? =
            (popupViewData.getData(PopupViewDataType.PRODUCT_COMPARISON) as ProductComparison?)

        // Takes the first offer flagged lowest price. A null or false flag is skipped, and if no
        // offer matches the result is null.
        val bestProductOffer =
            productComparison?.productOffers?.firstOrNull { it.isLowestPrice == true }

        val bestMerchantName = bestProductOffer?.merchant?.name
            ?: bestProductOffer?.rootDomain?.let { Uri.parse(it)?.authority }

        // Also true when no lowest-price offer was found; with search enabled, such a missing best
        // offer shows the coupon count rather than the lowest-price content.
        val isReferenceProductBetterOffer =
            bestProductOffer == null || bestProductOffer.isReferenceProduct == true

        // Search defaults to enabled when absent, while the message defaults to hidden.
        val fabSearchIsEnabled =
            (popupViewData.getData(PopupViewDataType.PRODUCT_SEARCH_ENABLED) as Boolean?) ?: true

        val fabShouldDisplayMessage =
            (popupViewData.getData(PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE) as Boolean?) ?: false

        // Branch order sets priority: a copied coupon overrides every comparison result.
        val paddingAndContent = when {
            !copiedCoupon.isNullOrEmpty() -> codeCopiedContent()
            fabSearchIsEnabled -> {
                when {
                    //Show Search for better deals only if we could not find product matches.
                    productComparison == null || productComparison.productOffers.isEmpty() -> alternatePair()
                    //if another merchant's offer is believed to be the best deal
                    !isReferenceProductBetterOffer -> betterDealPair(bestMerchantName)
                    //if the reference product is believed to be the best deal
                    bestProductOffer != null -> defaultPair()
                    //show number of coupons
                    couponList.isEmpty() -> couponsAvailableContent(0)
                    else -> couponsAvailableContent(couponList.size)
                }
            }
            else -> //when fabSearchIsEnabled is false, do not show alternatePair
                when {
                    //if another merchant's offer is believed to be the best deal
                    !isReferenceProductBetterOffer -> betterDealPair(bestMerchantName)
                    //if the reference product is believed to be the best deal
                    isReferenceProductBetterOffer -> defaultPair()
                    else -> couponsAvailableContent(0)
                }

        }
        // The width is read once when the content is built, not on each recomposition.
        val currentOffset: Float = paddingAndContent.first.value

        return {
            SdkTheme {
                // Content is hidden only when the reference product is best, no coupon was copied
                // and the coupon list is empty.
                val shouldShowContent =
                    !(isReferenceProductBetterOffer && copiedCoupon.isNullOrEmpty() && couponList.isEmpty())

                // The one-shot copied-coupon and message flags are cleared before the outer
                // callback, so the next build does not show them again.
                FabWithShrinkingContent(
                    isMoving,
                    currentOffset.dp,
                    paddingAndContent.second,
                    fabShouldDisplayMessage,
                    shouldShowContent,
                    fabStickEdge,
                    onShrinkingFinished =
                    {
                        popupViewData.removeData(PopupViewDataType.COPIED_COUPON)
                        popupViewData.removeData(PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE)
                        onShrinkingFinished.invoke()
                    }
                )

            }

        }
    }

}

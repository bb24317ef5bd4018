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
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme
import app.quabeza.sdk.internal.ui.compose.FabConstants

class FabProductCompareView(context: Context) : QuabezaFabView(context) {
    override fun buildFabContent(
        isMoving: Boolean,
        fabStickEdge: FabStickEdge,
        popupViewData: PopupViewData,
        onShrinkingFinished: () -> Unit
    ): @Composable () -> Unit {
        // A missing key yields null, but a stored value of another type throws ClassCastException
        // at these casts.
        val copiedCoupon =
            popupViewData.get(PopupViewDataType.COPIED_COUPON) as String?
        val couponList = (popupViewData.get(PopupViewDataType.COUPON_LIST) as List<*>?) ?: listOf<Any>()
        val productComparison: ProductComparison? =
            (popupViewData.get(PopupViewDataType.PRODUCT_COMPARISON) as ProductComparison?)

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
            (popupViewData.get(PopupViewDataType.PRODUCT_SEARCH_ENABLED) as Boolean?) ?: true

        val fabShouldDisplayMessage =
            (popupViewData.get(PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE) as Boolean?) ?: false

        // Branch order sets priority: a copied coupon overrides every comparison result.
        val sizeAndContent = when {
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
        // The size is read once when the content is built, not on each recomposition.
        val fabHeight: Float = sizeAndContent.first.value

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
                    fabHeight.dp,
                    sizeAndContent.second,
                    fabShouldDisplayMessage,
                    shouldShowContent,
                    fabStickEdge,
                    onShrinkingFinished =
                    {
                        popupViewData.clear(PopupViewDataType.COPIED_COUPON)
                        popupViewData.clear(PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE)
                        onShrinkingFinished.invoke()
                    }
                )

            }

        }
    }

}

/**
 * Each wrapper delegates to the matching content pair. All three report FabConstants.fabSize as
 * their size.
 */
fun betterDealPair(
    bestMerchantName: String?
): Pair<Dp, @Composable (BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit)> =
    betterDealMerchantPair(bestMerchantName)

fun defaultPair(): Pair<Dp, @Composable (BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit)> =
    defaultContentPair()


fun alternatePair(): Pair<Dp, @Composable (BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit)> =
    alternateContentPair()


/**
 * returns a [Pair] with the FAB size and the [BoxScope].([Modifier], [FabStickEdge], [PaddingValues]) -> [Unit] Composable function
 */
fun defaultContentPair(): Pair<Dp, @Composable (BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit)> =
    FabConstants.fabSize to ComposableSingletons.lowerPriceLabel


/**
 * returns a [Pair] with the FAB size and the [BoxScope].([Modifier], [FabStickEdge], [PaddingValues]) -> [Unit] Composable function
 */
fun alternateContentPair(): Pair<Dp, @Composable (BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit)> =
    FabConstants.fabSize to ComposableSingletons.searchDealsLabel


/**
 * returns a [Pair] with the FAB size and the [BoxScope].([Modifier], [FabStickEdge], [PaddingValues]) -> [Unit] Composable function
 */
fun betterDealMerchantPair(
    bestMerchantName: String?
): Pair<Dp, @Composable (BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit)> =
    FabConstants.fabSize to { modifier, fabStickEdge,paddingValues ->

        //calculate messaging resource

        val textModifier = modifier
            .align(Alignment.CenterEnd).padding(paddingValues)
        // Uses the generic "another merchant" string when neither a merchant name nor a domain
        // authority was resolved.
        val anotherMerchantString =
            bestMerchantName ?: stringResource(R.string.quabeza_fab_another_merchant)
        // The merchant text is passed as the format argument for the resource template's
        // placeholder.
        val betterDealMessage = stringResource(
            R.string.quabeza_fab_we_spotted_a_better_deal,  //used placeholders for other merchants in template
            anotherMerchantString
        )
        // Text aligns toward the screen edge the FAB is stuck to, so it grows away from that edge.
        val textAlign= if(fabStickEdge == FabStickEdge.Start) TextAlign.Start else TextAlign.End

        // With softWrap off, lines break only at explicit newlines. Any overflow past the width is
        // ellipsized rather than wrapped.
        Text(
            betterDealMessage,
            modifier = textModifier,
            color = ExtendedTheme.colors.textColor,
            fontSize = 15.sp,
            textAlign = textAlign,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium
        )
    }

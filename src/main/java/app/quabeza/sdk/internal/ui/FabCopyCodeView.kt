/*
 * Chooses and builds the content of a floating action button (FAB) from values kept in
 * popupViewData. It reads the coupon list, the copied code and a display-message flag once, then
 * picks content based on the copied code. It returns a composable lambda that draws
 * FabWithShrinkingContent inside SdkTheme. When the shrinking ends, the copied code and the
 * message flag are cleared before onShrinkingFinished runs.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import androidx.compose.runtime.Composable
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import app.quabeza.sdk.internal.ui.compose.FabWithShrinkingContent
import app.quabeza.sdk.internal.ui.compose.SdkTheme
import app.quabeza.sdk.internal.ui.compose.codeCopiedContent
import app.quabeza.sdk.internal.ui.compose.couponsAvailableContent

@Suppress("ViewConstructor")
class FabCopyCodeView(context: Context) : QuabezaFabView(context) {
    override fun buildFabContent(
        isMoving: Boolean,
        fabStickEdge: FabStickEdge,
        popupViewData: PopupViewData,
        onShrinkingFinished: () -> Unit
    ): @Composable () -> Unit {
        // A missing or null list becomes empty, so the count shown is 0. A stored value of another
        // type makes the cast throw ClassCastException.
        val couponList = popupViewData.get(PopupViewData.PopupViewDataType.COUPON_LIST) as List<*>? ?: emptyList<Any>()
        val copiedCoupon: String? = popupViewData.get(PopupViewData.PopupViewDataType.COPIED_COUPON) as String?
        val shouldDisplayMessage = popupViewData.get(PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE) as Boolean? ?: false
        // first: the FAB size, second: the content itself
        val content = if (copiedCoupon.isNullOrEmpty()) {
            // With no copied code (null or empty) the coupon count drives the content; any
            // non-empty copied code selects the "code copied" message instead.
            couponsAvailableContent(couponList.size)
        } else {
            codeCopiedContent()
        }
        // The lambda captures values read at build time, so later changes to popupViewData don't
        // reach it until buildFabContent is called again.
        return {
            SdkTheme {
                FabWithShrinkingContent(
                    isMoving,
                    content.first,
                    content.second,
                    shouldDisplayMessage,
                    true,
                    fabStickEdge,
                    { clearCopiedState(popupViewData, onShrinkingFinished) },
                )
            }
        }
    }

    /**
     * Both entries are cleared before the callback, so anything the callback triggers already sees
     * them cleared.
     */
    private fun clearCopiedState(popupViewData: PopupViewData, onShrinkingFinished: () -> Unit) {
        popupViewData.clear(PopupViewData.PopupViewDataType.COPIED_COUPON)
        popupViewData.clear(PopupViewData.PopupViewDataType.FAB_SHOULD_DISPLAY_MESSAGE)
        onShrinkingFinished()
    }
}

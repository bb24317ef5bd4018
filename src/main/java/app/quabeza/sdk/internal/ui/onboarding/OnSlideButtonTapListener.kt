/*
 * Single-method callback for a button tap, given as slide index and view ID resource.
 */
package app.quabeza.sdk.internal.ui.onboarding

import androidx.annotation.IdRes

internal fun interface OnSlideButtonTapListener {
    fun onSlideButtonTap(slideIndex: Int, @IdRes buttonIdRes: Int)
}

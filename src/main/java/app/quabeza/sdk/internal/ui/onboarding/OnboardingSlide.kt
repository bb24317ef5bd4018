/*
 * Describes one onboarding screen: its index, layout resource and button text resources, where the
 * second and third buttons default to null when absent. The indicator flag defaults to true, and
 * the indicator ImageView is mutable and starts null.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.widget.ImageView
import java.io.Serializable

internal data class OnboardingSlide(

    val slideIndex: OnboardingSlideIndex,
    val hasIndicator: Boolean = true,
    val layout: Int,

    val primaryButtonTextRes: Int,
    val secondaryButtonTextRes: Int? = null,
    val tertiaryButtonTextRes: Int? = null,

    var indicatorImageView: ImageView? = null

) : Serializable

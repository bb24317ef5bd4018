/*
 * Pairs a popup's view with the layout params used to add it.
 */
package app.quabeza.sdk.internal.ui

import android.view.View
import android.view.WindowManager

internal data class PopupView(
    val view: View,
    val params: WindowManager.LayoutParams,
    val updateAction: ((Boolean) -> Unit)? = null
)

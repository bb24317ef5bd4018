package app.quabeza.sdk.internal.ui

import android.os.Build
import android.view.WindowInsets
import androidx.annotation.RequiresApi

/**
 * Height in px of the navigation bar at the bottom of the window.
 */
@RequiresApi(Build.VERSION_CODES.R)
internal fun getBottomInset(insets: WindowInsets): Int =
    insets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom

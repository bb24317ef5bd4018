/*
 * Fixes the FAB's dimensions: a 52 dp base size and a 102 dp extended width. The two padding sets
 * are mirror images and differ only in which horizontal side gets 8 dp instead of 4 dp.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal object FabConstants {
    val fabSize: Dp = 52.dp
    val fabExtendedWidth: Dp = 102.dp
    val startEdgePadding: PaddingValues = PaddingValues(
        start = 8.dp,
        top = 4.dp,
        end = 4.dp,
        bottom = 4.dp
    )
    val endEdgePadding: PaddingValues = PaddingValues(
        start = 4.dp,
        top = 4.dp,
        end = 8.dp,
        bottom = 4.dp
    )
}

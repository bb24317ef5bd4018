/*
 * Builds the content shown inside the coupon FAB for three states: no coupons, a code that was
 * just copied, and a count of coupons found. Each function returns a pair of FabConstants.fabSize
 * and a composable lambda. The lambda runs in a BoxScope and receives a modifier, the FabStickEdge
 * and the paddings to apply.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import app.quabeza.sdk.R

fun emptyCouponsContent(): Pair<Dp, @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit> {
    // Ignores all three arguments and draws nothing, so the FAB keeps its base size with no
    // content.
    val content: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit = { _, _, _ -> }
    return FabConstants.fabSize to content
}

/**
 * The "code copied" message of the FAB once a coupon code was copied.
 */
fun codeCopiedContent(): Pair<Dp, @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit> {
    // Only this state forwards the stick edge, here to CodeCopiedPopup; the coupon count text
    // ignores it.
    val content: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit = { modifier, edge, paddings ->
        CodeCopiedPopup(modifier, edge, paddings)
    }
    return FabConstants.fabSize to content
}

/**
 * The count is passed as the single format argument of the quabeza_fab_coupons_found string, and
 * no range check is made on it here.
 */
fun couponsAvailableContent(count: Int): Pair<Dp, @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit> {
    // The text is aligned to the box's center end and then padded, and it is cut to one ellipsized
    // line so a long string cannot wrap.
    val content: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit = { modifier, _, paddings ->
        val text = stringResource(R.string.quabeza_fab_coupons_found, count)
        Text(
            text,
            modifier = modifier.align(Alignment.CenterEnd).padding(paddings),
            color = ExtendedTheme.colors.boneWhite,
            style = MaterialTheme.typography.bodyMedium,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
    return FabConstants.fabSize to content
}

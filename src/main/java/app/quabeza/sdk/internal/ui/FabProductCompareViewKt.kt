@file:JvmName("FabProductCompareViewKt")

package app.quabeza.sdk.internal.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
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
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.ui.compose.FabStickEdge

/**
 * Each wrapper delegates to the matching content pair. All three report FabConstants.fabSize as
 * their width.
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
 * returns a [Pair] with the content width and the [BoxScope].([Modifier], [FabStickEdge], [PaddingValues]) -> [Unit] Composable function
 */
fun defaultContentPair(): Pair<Dp, @Composable (BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit)> =
    FabConstants.fabSize to ComposableSingletons.lambda1


/**
 * returns a [Pair] with the content width and the [BoxScope].([Modifier], [FabStickEdge], [PaddingValues]) -> [Unit] Composable function
 */
fun alternateContentPair(): Pair<Dp, @Composable (BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit)> =
    FabConstants.fabSize to ComposableSingletons.lambda2


/**
 * returns a [Pair] with the content width and the [BoxScope].([Modifier], [FabStickEdge], [PaddingValues]) -> [Unit] Composable function
 */
fun betterDealMerchantPair(
    bestMerchantName: String?
): Pair<Dp, @Composable (BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit)> =
    FabConstants.fabSize to { modifier, fabStickEdge,paddingValues ->

        //calculate messaging resource

        val modifier1 = modifier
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
            modifier = modifier1,
            color = ExtendedTheme.colors.textColor,
            fontSize = 15.sp,
            textAlign = textAlign,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium
        )
    }

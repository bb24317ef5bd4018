/*
 * Holds the compare FAB's composable content as stored lambda values: two single-line labels and
 * two previews. The labels take the FAB modifier and content padding from the caller and ignore
 * the FabStickEdge argument. Both labels align their text with the BoxScope receiver, so they can
 * only be invoked inside a Box. Each preview splits the height and content pair returned by
 * betterDealPair or defaultPair and passes both to FabWithShrinkingContent.
 */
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
import androidx.compose.ui.unit.sp
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.ui.compose.ExtendedTheme
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import app.quabeza.sdk.internal.ui.compose.FabWithShrinkingContent

/**
 * Composable lambdas for the product compare FAB labels and previews.
 */
internal object ComposableSingletons {
    /**
     * The caller's fabModifier is extended rather than replaced, so the alignment and padding are
     * added after whatever it already carries, with the padding applied inside the aligned area.
     * Text that does not fit on one line is cut with an ellipsis. The explicit 15.sp size and
     * theme text colour take precedence over bodyMedium, which still supplies the remaining text
     * style.
     */
    val lowerPriceLabel: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit =
        { fabModifier, _, contentPadding ->
            Text(
                text = stringResource(R.string.quabeza_fab_already_lower_price),
                modifier = fabModifier.align(Alignment.CenterEnd).padding(contentPadding),
                color = ExtendedTheme.colors.fabTextColor,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )
        }

    /**
     * Same layout and styling as lowerPriceLabel, differing only in the label; change both
     * together.
     */
    val searchDealsLabel: @Composable BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit =
        { fabModifier, _, contentPadding ->
            Text(
                text = stringResource(R.string.quabeza_fab_search_for_better_deals),
                modifier = fabModifier.align(Alignment.CenterEnd).padding(contentPadding),
                color = ExtendedTheme.colors.fabTextColor,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )
        }

    /**
     * The shrinking callback is empty, so this preview only displays.
     */
    val betterDealPreview: @Composable () -> Unit = {
        val (fabHeight, content) = betterDealPair("Amazon")
        FabWithShrinkingContent(
            fabHeight = fabHeight,
            fabDisplayContent = content,
            onShrinkingFinished = {}
        )
    }

    /**
     * Same as betterDealPreview but takes its size and content from defaultPair.
     */
    val defaultPreview: @Composable () -> Unit = {
        val (fabHeight, content) = defaultPair()
        FabWithShrinkingContent(
            fabHeight = fabHeight,
            fabDisplayContent = content,
            onShrinkingFinished = {}
        )
    }
}

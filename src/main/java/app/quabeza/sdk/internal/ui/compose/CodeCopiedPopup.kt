package app.quabeza.sdk.internal.ui.compose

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

/**
 * Confirmation text shown after a code is copied. It is aligned to the centre-end of the enclosing
 * Box.
 */
@Composable
internal fun BoxScope.CodeCopiedPopup(
    modifier: Modifier,
    fabStickEdge: FabStickEdge,
    paddingValues: PaddingValues,
) {
    // The text is drawn in the FAB text colour, readable on the FAB's surface-coloured pill. It is
    // limited to one line and ellipsized if it does not fit.
    Text(
        text = stringResource(id = R.string.quabeza_fab_popup_code_copied),
        modifier = modifier
            .align(Alignment.CenterEnd)
            .padding(paddingValues),
        color = ExtendedTheme.colors.fabTextColor,
        fontSize = 15.sp,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/*
 * Emits the heading for the alternate-products section of a lazy list. It shows a title and a
 * supporting line, both read from string resources, with fixed vertical space above and below.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.quabeza.sdk.R

/**
 * The LazyItemScope receiver is never used inside, but it means this can only be called from lazy
 * list item content.
 */
@Composable
internal fun LazyItemScope.AlternateProductsHeader() {
    // No Column wraps these four children; they are emitted straight into the calling item.
    Spacer(modifier = Modifier.height(22.dp))
    // The explicit fontWeight overrides the weight that the typography style carries.
    Text(
        text = stringResource(R.string.quabeza_alternate_title),
        color = ExtendedTheme.colors.textPrimary,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyLarge,
    )
    Text(
        text = stringResource(R.string.quabeza_alternate_supporting_text),
        color = ExtendedTheme.colors.textSecondary,
        fontWeight = FontWeight.Medium,
        style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(modifier = Modifier.height(4.dp))
}

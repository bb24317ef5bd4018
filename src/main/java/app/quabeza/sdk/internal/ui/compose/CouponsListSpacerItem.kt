/*
 * Adds a fixed 24 dp vertical gap as one lazy list item.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The LazyItemScope receiver only limits where this can be called.
 */
@Composable
internal fun LazyItemScope.CouponsListSpacerItem() {
    Spacer(modifier = Modifier.height(24.dp))
}

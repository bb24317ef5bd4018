/*
 * Draws one coupon entry: a title and a tappable copy pill share the top line, the description
 * sits below, and an optional divider closes the item. The caller owns all state: isCopied
 * switches the pill's icon and label and turns its click handler off, and a tap only reports the
 * code through onCopy. The only value kept across recompositions is the fallback title.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.quabeza.sdk.R

@Composable
internal fun CouponListItem(
    title: String,
    description: String,
    code: String,
    isCopied: Boolean,
    showDivider: Boolean,
    onCopy: (code: String) -> Unit = {},
) {
    // Only top padding is set here, and the bottom gap comes from the Spacer after the content, so
    // the divider sits 14dp below the description and is inset 14dp from each side.
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 14.dp)
            .padding(top = 14.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween pushes the title to the start and the pill to the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Without a title a random generic one is shown; it is remembered so it stays stable.
                val resolvedTitle = title.ifEmpty {
                    // The list always has two entries, so random() never runs on an empty list.
                    // Because of the remember below, only the pick from the first composition is
                    // kept.
                    listOf(
                        stringResource(R.string.quabeza_coupons_generic_title_deal),
                        stringResource(R.string.quabeza_coupons_generic_title_coupon),
                    ).random()
                }
                val displayedTitle = remember { resolvedTitle }
                Text(
                    displayedTitle,
                    color = ExtendedTheme.colors.titleColor,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Once isCopied is true the pill stops taking clicks, so repeated taps do not call
                // onCopy again. A 100dp corner radius is larger than half the pill's height, which
                // rounds the ends fully.
                Row(
                    Modifier.background(
                            color = ExtendedTheme.colors.accentColor.copy(alpha = 0.08f),
                            shape = RoundedCornerShape(100.dp)
                        )
                        .clickable(enabled = !isCopied) { onCopy(code) },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Passing a null contentDescription marks the icon as decorative, so
                    // accessibility services read only the text beside it.
                    Icon(
                        painterResource(
                            if (isCopied) R.drawable.quabeza_coupon_copied_icon else R.drawable.quabeza_copy_coupon_icon
                        ),
                        contentDescription = null,
                        modifier = Modifier.padding(start = 10.dp)
                            .padding(vertical = 4.dp),
                        tint = ExtendedTheme.colors.accentColor
                    )
                    Spacer(Modifier.width(4.dp))
                    // Before copying, the pill shows the raw code. After copying, it shows the
                    // copied message instead and no longer shows the code.
                    Text(
                        text = if (isCopied) stringResource(R.string.quabeza_fab_coupon_copied)
                        else code,
                        modifier = Modifier.padding(end = 10.dp)
                            .padding(vertical = 4.dp),
                        color = ExtendedTheme.colors.accentColor,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(
                description,
                color = ExtendedTheme.colors.descriptionColor,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Spacer(Modifier.height(14.dp))
        // When showDivider is false, the item ends with just the 14dp spacer.
        if (showDivider) HorizontalDivider(thickness = 0.5.dp)
    }
}

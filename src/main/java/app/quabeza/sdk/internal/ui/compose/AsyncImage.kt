/*
 * Draws a product thumbnail in a sized box with the given shape and a 1 dp border in the primary
 * colour. When a URL is given, Coil loads it with a crossfade and shows a shopping-bag placeholder
 * while loading. An empty URL skips loading and draws the shopping-bag icon directly, tinted from
 * the extended theme. Both branches use the same size, clip, border and padding chain.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage as CoilAsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade

@Composable
internal fun AsyncImage(
    modifier: Modifier = Modifier,
    configuration: ImageSizeConfiguration = ImageSizeConfiguration.Fixed(90.dp),
    shape: Shape,
    thumbnailUrl: String,
    backgroundColor: Color = Color.Black,
    borderColor: Color = MaterialTheme.colorScheme.primary,
) {
    // These values are remembered once, so padding starts at zero and bgColor keeps the first
    // backgroundColor passed in.
    val padding = remember { mutableStateOf(0.dp) }
    val bgColor = remember { mutableStateOf(backgroundColor) }

    Box(modifier = modifier) {
        // With the default Fixed(90.dp), Modifier.size gives the image both a width and a height
        // of 90 dp.
        val imageSizeModifier =
            when (configuration) {
                is ImageSizeConfiguration.Fixed -> Modifier.size(configuration.size)
            }

        if (thumbnailUrl.isEmpty()) {
            // Placeholder icon when there is no thumbnail to load
            Icon(
                painter = rememberVectorPainter(image = Icons.Default.ShoppingBag),
                contentDescription = null,
                modifier =
                    imageSizeModifier
                        .clip(shape)
                        .border(1.dp, borderColor, shape = shape)
                        .padding(all = padding.value),
                tint = ExtendedTheme.colors.iconTint,
            )
        } else {
            // Modifier order matters here. The background is painted in the shape first, then the
            // content is clipped and the border is drawn on top. Padding is applied last, so the
            // picture sits inside the border. ContentScale.Fit keeps the whole image visible, with
            // bgColor filling any leftover space.
            CoilAsyncImage(
                model =
                    ImageRequest.Builder(LocalContext.current)
                        .data(thumbnailUrl)
                        .crossfade(true)
                        .build(),
                modifier =
                    imageSizeModifier
                        .background(color = bgColor.value, shape = shape)
                        .clip(shape)
                        .border(1.dp, borderColor, shape)
                        .padding(all = padding.value),
                contentScale = ContentScale.Fit,
                contentDescription = null,
                placeholder = rememberVectorPainter(image = Icons.Default.ShoppingBag),
            )
        }
    }
}

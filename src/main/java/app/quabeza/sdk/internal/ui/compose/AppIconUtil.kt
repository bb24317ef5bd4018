/*
 * Shows the host app's own launcher icon in Compose. loadAppIcon reads the icon drawable for the
 * current package from the package manager and turns it into an ImageBitmap, and AppIcon wraps
 * that bitmap in a painter drawn with its original colours.
 */
package app.quabeza.sdk.internal.ui.compose

import android.content.Context
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.platform.LocalContext
import androidx.core.graphics.drawable.toBitmap

@Composable
internal fun AppIcon(modifier: Modifier) {
    val context = LocalContext.current
    // remember keeps the bitmap across recompositions, so the package manager is queried only when
    // AppIcon first enters the composition.
    val appIcon = remember { BitmapPainter(loadAppIcon(context)) }

    Icon(
        painter = appIcon,
        contentDescription = null,
        modifier = modifier,
        tint = Color.Unspecified,
    )
}

internal fun loadAppIcon(context: Context): ImageBitmap {
    val appIcon = context.packageManager.getApplicationIcon(context.packageName)
    return appIcon.toBitmap().asImageBitmap()
}

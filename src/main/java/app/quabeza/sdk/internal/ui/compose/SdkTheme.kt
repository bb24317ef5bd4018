/*
 * Sets up the SDK's Compose theme. SdkTheme builds an ExtendedColors from top-level palette values
 * and publishes it through extendedColorsLocal. Inside that scope it wraps the content in
 * MaterialTheme with the light color scheme, the shapes below and Material's default typography.
 * Components read the standard roles from MaterialTheme and the extra palette from
 * ExtendedTheme.colors, which reads the same composition local, so they see these colors only
 * beneath SdkTheme.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.dp

/**
 * Only these ten roles are set, and every other Material role keeps the default of
 * lightColorScheme.
 */
private val lightColorScheme = lightColorScheme(
    primary = primaryLight,
    onPrimary = onPrimaryLight,
    secondary = secondaryLight,
    onSecondary = onSecondaryLight,
    background = backgroundLight,
    onBackground = onBackgroundLight,
    surface = surfaceLight,
    onSurface = onSurfaceLight,
    error = errorLight,
    onError = onErrorLight,
)

private val darkColorScheme = darkColorScheme(
    primary = primaryDark,
    onPrimary = onPrimaryDark,
    secondary = secondaryDark,
    onSecondary = onSecondaryDark,
    tertiary = tertiaryDark,
    background = backgroundDark,
    onBackground = onBackgroundDark,
    surface = surfaceDark,
    onSurface = onSurfaceDark,
    surfaceVariant = surfaceVariantDark,
    onSurfaceVariant = onSurfaceVariantDark,
    error = errorDark,
    onError = onErrorDark,
    surfaceContainerHighest = surfaceDark,
    surfaceContainerLow = surfaceContainerLowDark,
)

/**
 * RoundedCornerShape clamps a radius to half the smaller side, so the 100 dp large corner fully
 * rounds anything up to 200 dp; a 52 dp tall shape becomes a pill.
 */
private val shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(100.dp),
)

/**
 * App Design System theme that provides the foundation for all UI components.
 * Uses the light color scheme and provides extended color access.
 */
@Composable
internal fun SdkTheme(
    content: @Composable () -> Unit
) {
    // Only the palette is passed, so the role colors take their ExtendedColors defaults. For
    // example, textPrimary becomes deepNavy900, surface becomes overlayColor and border becomes
    // deepNavy200. The object is not remembered and is rebuilt on each recomposition of SdkTheme.
    val sdkExtendedColors = ExtendedColors(
        auxiliary900 = auxiliary900,
        overlayColor = overlayColor,
        accentGreen = accentGreen,
        accentRed = accentRed,
        extensionBannerBlue = extensionBannerBlue,
        heartRed = heartRed,
        shoppingBagBlue = shoppingBagBlue,
        chipSelectedColor = chipSelectedColor,
        deepBlue500 = deepBlue500,
        deepBlue400 = deepBlue400,
        deepBlue300 = deepBlue300,
        deepBlue800 = deepBlue800,
        charcoal800 = charcoal800,
        charcoal500 = charcoal500,
        deepNavy100 = deepNavy100,
        deepNavy200 = deepNavy200,
        deepNavy300 = deepNavy300,
        deepNavy400 = deepNavy400,
        deepNavy500 = deepNavy500,
        deepNavy600 = deepNavy600,
        deepNavy700 = deepNavy700,
        deepNavy800 = deepNavy800,
        deepNavy900 = deepNavy900,
        boneWhite = boneWhite,
        lavenderIndigo = lavenderIndigo,
        blazeOrange = blazeOrange,
        limeGreen = limeGreen,
        midGrey = midGrey,
        errorOnLight = errorOnLight,
        collapsedFabContainerColor = collapsedFabContainerColor,
    )

    // Content runs inside both scopes, so it sees the provided extended colors and the
    // MaterialTheme values together.
    CompositionLocalProvider(extendedColorsLocal provides sdkExtendedColors) {
        MaterialTheme(
            colorScheme = lightColorScheme,
            shapes = shapes,
            typography = sdkTypography(),
            content = content
        )
    }
}

/**
 * Material's default type scale; the SDK ships no fonts.
 */
internal fun sdkTypography(): Typography = Typography()

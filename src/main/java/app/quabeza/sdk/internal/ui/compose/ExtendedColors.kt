package app.quabeza.sdk.internal.ui.compose

import androidx.compose.ui.graphics.Color

/**
 * Additional app-specific color values that aren't part of the standard Material Design color scheme.
 *
 * These properties provide structured access to colors that are used throughout 
 * the app but don't fit into the standard [ColorScheme] semantic categories.
 *
 * [auxiliary900] The color value for the `auxiliary900` color.
 * [overlayColor] The color value for the `overlayColor` color.
 * [accentGreen] The color value for the `accentGreen` color.
 * [accentRed] The color value for the `accentRed` color.
 * [extensionBannerBlue] The color value for the `extensionBannerBlue` color.
 * [heartRed] The color value for the `heartRed` color.
 * [shoppingBagBlue] The color value for the `shoppingBagBlue` color.
 * [chipSelectedColor] The color value for the `chipSelectedColor` color.
 * [deepBlue500] The color value for the `deepBlue500` color.
 * [deepBlue400] The color value for the `deepBlue400` color.
 * [deepBlue300] The color value for the `deepBlue300` color.
 * [deepBlue800] The color value for the `deepBlue800` color.
 * [charcoal800] The color value for the `charcoal800` color.
 * [charcoal500] The color value for the `charcoal500` color.
 * [deepNavy100] The color value for the `deepNavy100` color.
 * [deepNavy200] The color value for the `deepNavy200` color.
 * [deepNavy300] The color value for the `deepNavy300` color.
 * [deepNavy400] The color value for the `deepNavy400` color.
 * [deepNavy500] The color value for the `deepNavy500` color.
 * [deepNavy600] The color value for the `deepNavy600` color.
 * [deepNavy700] The color value for the `deepNavy700` color.
 * [deepNavy800] The color value for the `deepNavy800` color.
 * [deepNavy900] The color value for the `deepNavy900` color.
 * [boneWhite] The color value for the `boneWhite` color.
 * [lavenderIndigo] The color value for the `lavenderIndigo` color.
 * [blazeOrange] The color value for the `blazeOrange` color.
 * [limeGreen] The color value for the `limeGreen` color.
 * [midGrey] The color value for the `midGrey` color.
 * [errorOnLight] The color value for the `errorOnLight` color.
 * [collapsedFabContainerColor] The color value for the `collapsedFabContainerColor` color.
 *
 * The roles the screens read (surface, textPrimary, ...) default to entries of the palette above.
 *
 * ```
 * // In a Composable function:
 * val extendedColors = ExtendedTheme.colors
 * Text(text = "Hello", color = extendedColors.boneWhite)
 * ```
 *
 * This class is typically accessed through [ExtendedTheme.colors] rather than 
 * instantiated directly.
 */
data class ExtendedColors(
    val auxiliary900: Color,
    val overlayColor: Color,
    val accentGreen: Color,
    val accentRed: Color,
    val extensionBannerBlue: Color,
    val heartRed: Color,
    val shoppingBagBlue: Color,
    val chipSelectedColor: Color,
    val deepBlue500: Color,
    val deepBlue400: Color,
    val deepBlue300: Color,
    val deepBlue800: Color,
    val charcoal800: Color,
    val charcoal500: Color,
    val deepNavy100: Color,
    val deepNavy200: Color,
    val deepNavy300: Color,
    val deepNavy400: Color,
    val deepNavy500: Color,
    val deepNavy600: Color,
    val deepNavy700: Color,
    val deepNavy800: Color,
    val deepNavy900: Color,
    val boneWhite: Color,
    val lavenderIndigo: Color,
    val blazeOrange: Color,
    val limeGreen: Color,
    val midGrey: Color,
    val errorOnLight: Color,
    val collapsedFabContainerColor: Color,
    val surface: Color = overlayColor,
    val onSurface: Color = charcoal800,
    val surfaceVariant: Color = boneWhite,
    val primaryContainer: Color = auxiliary900,
    val fabTextColor: Color = boneWhite,
    val textColor: Color = boneWhite,
    val textPrimary: Color = deepNavy900,
    val textSecondary: Color = deepNavy600,
    val titleColor: Color = deepNavy900,
    val descriptionColor: Color = deepNavy600,
    val accentColor: Color = deepBlue500,
    val highlight: Color = accentGreen,
    val onHighlight: Color = boneWhite,
    val link: Color = deepBlue500,
    val border: Color = deepNavy200,
    val iconTint: Color = midGrey,
)

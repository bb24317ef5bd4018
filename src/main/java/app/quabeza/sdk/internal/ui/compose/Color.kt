/*
 * Holds the SDK's colour constants as top-level Color vals, together with the composition local
 * that carries an ExtendedColors palette down the Compose tree. createExtendedColors builds the
 * fallback palette with every slot set to Color.Unspecified, and extendedColorsLocal supplies it
 * wherever no provider is present. The vals are plain constants with no shared state, so the order
 * in which they are used does not matter. Several names hold the same ARGB literal, such as
 * primaryLight and deepBlue500, or charcoal and charcoal800. Changing one of a pair leaves its
 * twin unchanged.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Default value for the composition local: every color left unspecified
fun createExtendedColors() = ExtendedColors(
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
    Color.Unspecified,
)

/**
 * Static local: providing a new value recomposes the whole provided subtree instead of only the
 * readers. Without a provider, readers get the all-unspecified default.
 */
val extendedColorsLocal = staticCompositionLocalOf { createExtendedColors() }
/**
 * Each literal is a 32-bit ARGB value whose top byte is alpha, so every 0xFF-prefixed colour in
 * this file is fully opaque.
 */
val primaryLight = Color(0xFF003ED5)
val onPrimaryLight = Color(0xFFFFFFFF)
val secondaryLight = Color(0xFF4B5A9D)
val onSecondaryLight = Color(0xFFFFFFFF)
val errorLight = Color(0xFFBA1A1A)
val onErrorLight = Color(0xFFFFFFFF)
val backgroundLight = Color(0xFFFBF8FF)
val onBackgroundLight = Color(0xFF1A1B24)
val surfaceLight = Color(0xFFFBF8FF)
val onSurfaceLight = Color(0xFF1A1B24)
/**
 * The dark set does not mirror the light one: outline, surfaceVariant and surfaceContainer appear
 * only as Dark vals here.
 */
val primaryDark = Color(0xFFFFC95F)
val onPrimaryDark = Color(0xFF040415)
val secondaryDark = Color(0xFFFFEA87)
val onSecondaryDark = Color(0xFF040415)
val outlineDark = Color(0xFF9E9EA0)
val errorDark = Color(0xFFFFB4AB)
val onErrorDark = Color(0xFF690005)
val backgroundDark = Color(0xFF040415)
val onBackgroundDark = Color(0xFFF8F8F8)
val surfaceDark = Color(0xFF20202F)
val onSurfaceDark = Color(0xFFF8F8F8)
val surfaceVariantDark = Color(0xFF3C3C49)
val onSurfaceVariantDark = Color(0xFFF8F8F8)
val surfaceContainerDark = Color(0xFF252429)
/**
 * The Light and Dark suffixes do not imply different colours: coralRedLight and coralRedDark hold
 * one literal, and so do skyBlueLight and skyBlueDark.
 */
val green = Color(0xFF4DDB89)
val coralRedLight = Color(0xFFFF5067)
val skyBlueLight = Color(0xFF5DADE2)
val mint = Color(0xFF5FFFC3)
val coralRedDark = Color(0xFFFF5067)
val skyBlueDark = Color(0xFF5DADE2)
val midnightBlue = Color(0xFF02002E)
/**
 * These neutralVariant values repeat the matching neutral ones but are separate vals, so editing
 * one leaves the other unchanged.
 */
val neutralVariant70 = Color(0xFFABABB1)
val neutralVariant60 = Color(0xFF8F8F97)
val neutralVariant50 = Color(0xFF74747D)
val neutralVariant20 = Color(0xFF20202F)
/**
 * Each channel byte falls at every step from neutral90 to neutral10. The deepNavy scale further
 * down holds the same literals with the numbering reversed: deepNavy100 equals neutral90 and
 * deepNavy900 equals neutral10.
 */
val neutral90 = Color(0xFFE3E3E5)
val neutral80 = Color(0xFFC7C7CB)
val neutral70 = Color(0xFFABABB1)
val neutral60 = Color(0xFF8F8F97)
val neutral50 = Color(0xFF74747D)
val neutral40 = Color(0xFF585863)
val neutral30 = Color(0xFF3C3C49)
val neutral20 = Color(0xFF20202F)
val neutral10 = Color(0xFF040415)
val charcoal = Color(0xFF37363A)
val mediumGray = Color(0xFF868588)
val crimson = Color(0xFFD2384D)
val offWhite = Color(0xFFF8F8F8)
val ghostWhite = Color(0xFFF1F2F9)
val violet = Color(0xFF923DFF)
val orange = Color(0xFFF96700)
val lime = Color(0xFFA1D700)

val silver = Color(0xFFA1A1A1)
/**
 * Alpha byte 0x4B is 75/255, about 29% opacity, unlike the opaque 0xFF colors above.
 */
val translucentSlate = Color(0x4B556366)

// The palette SdkTheme passes to ExtendedColors
val auxiliary900 = Color(0xFF2E2B6B)
/**
 * Translucent, so as a backdrop it dims the page behind a panel.
 */
val overlayColor = Color(0xB320202F)
/**
 * accentRed repeats crimson's literal, so the two only stay in step while both are edited
 * together.
 */
val accentGreen = Color(0xFF1E9E5A)
val accentRed = Color(0xFFD2384D)
val extensionBannerBlue = Color(0xFF2F6BFF)
val heartRed = Color(0xFFE53950)
val shoppingBagBlue = Color(0xFF3D5AFE)
val chipSelectedColor = Color(0xFFE3E1FF)
/**
 * deepBlue500 carries the same value as primaryLight. Every channel of the 400 and 300 steps is
 * higher, and no channel of the 800 step is higher.
 */
val deepBlue500 = Color(0xFF003ED5)
val deepBlue400 = Color(0xFF3366DD)
val deepBlue300 = Color(0xFF6690E6)
val deepBlue800 = Color(0xFF00258A)
val charcoal800 = Color(0xFF37363A)
val charcoal500 = Color(0xFF868588)
val deepNavy100 = Color(0xFFE3E3E5)
val deepNavy200 = Color(0xFFC7C7CB)
val deepNavy300 = Color(0xFFABABB1)
val deepNavy400 = Color(0xFF8F8F97)
val deepNavy500 = Color(0xFF74747D)
val deepNavy600 = Color(0xFF585863)
val deepNavy700 = Color(0xFF3C3C49)
val deepNavy800 = Color(0xFF20202F)
val deepNavy900 = Color(0xFF040415)
val boneWhite = Color(0xFFF8F8F8)
val lavenderIndigo = Color(0xFF5B4FD6)
val blazeOrange = Color(0xFFF96700)
val limeGreen = Color(0xFFA1D700)
val midGrey = Color(0xFF8F8F97)
/**
 * errorOnLight repeats errorLight, tertiaryDark repeats mint, and collapsedFabContainerColor
 * repeats neutral20 and surfaceDark.
 */
val errorOnLight = Color(0xFFBA1A1A)
val collapsedFabContainerColor = Color(0xFF20202F)
val tertiaryDark = Color(0xFF5FFFC3)
val surfaceContainerLowDark = Color(0xFF1A1A27)

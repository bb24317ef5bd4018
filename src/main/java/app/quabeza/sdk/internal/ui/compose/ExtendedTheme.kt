package app.quabeza.sdk.internal.ui.compose

import androidx.compose.runtime.Composable

/**
 * Provides access to additional app-specific colors that aren't part of the standard Material Design color scheme.
 *
 * These are app-specific values that don't fit into the standard [ColorScheme] semantic categories.
 *
 * **Usage:**
 * ```
 * // In a Composable function:
 * ExtendedTheme.colors.deepBlue500  // Access extended colors
 * MaterialTheme.colorScheme.primary  // Access theme colors
 * ```
 *
 * @see ExtendedColors for the complete list of available colors
 */
object ExtendedTheme {

    val colors: ExtendedColors
        @Composable
        get() = extendedColorsLocal.current
}

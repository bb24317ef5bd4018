/*
 * Closed set of three tabs, each a singleton object, so `when` checks can be exhaustive.
 */
package app.quabeza.sdk.internal.ui

internal sealed class SelectedTab {
    object BestPrice : SelectedTab()
    object Coupons : SelectedTab()
    object AlternativeProducts : SelectedTab()
}

/*
 * The four popup kinds; PopupDisplay compares them to skip re-showing the current one.
 */
package app.quabeza.sdk.internal.ui

internal sealed class PopupViewType {
    data object Coupons : PopupViewType()
    data object ProductDiscovery : PopupViewType()
    data object FabMessageCopyCode : PopupViewType()
    data object FabMessageProductDiscovery : PopupViewType()
}

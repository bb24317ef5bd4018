/*
 * Closed set of user actions; each action is a data class carrying only the values it needs.
 */
package app.quabeza.sdk.internal.ui

internal sealed class ViewAction {

    data class GoToSite(val url: String, val productId: String?): ViewAction()
    data class GoToAlternateSite(val url: String, val productId: String?): ViewAction()
    /**
     * Unlike both site actions, this one requires a non-null product id.
     */
    data class ShowExtraSavings(val productId: String): ViewAction()
    data class TabSelected(val tab: SelectedTab): ViewAction()
    data class CopyCode(val code: String): ViewAction()
}

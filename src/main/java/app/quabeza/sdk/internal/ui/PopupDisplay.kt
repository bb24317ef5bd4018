/*
 * Keeps one overlay popup in the window at a time. show asks PopupViewFactory for a view, removes
 * whatever is shown, adds the new view to the window manager, then records its type and data.
 * currentPair is the only record of what is on screen, and removeCurrentView is the one path that
 * detaches it.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.view.WindowManager
import app.quabeza.sdk.internal.Deps

internal class PopupDisplay {
    private val viewFactory = PopupViewFactory()

    private var currentPair: Pair<PopupViewType, PopupView>? = null
    var currentData: PopupViewData? = null

    /**
     * Looked up from Deps.context on every read, not cached.
     */
    val windowManager: WindowManager
        get() = Deps.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    val currentViewType: PopupViewType?
        get() = currentPair?.first

    fun show(
        viewType: PopupViewType,
        onDisplay: () -> Unit = ::noOpDisplay,
        onAction: (Any?) -> Unit = ::noOpAction,
        onDismissAction: () -> Unit = ::noOpDismiss,
        onCloseAction: () -> Unit = ::noOpClose,
        data: PopupViewData? = null
    ) {
        // Showing the type already on screen returns at once, so new data and callbacks for that
        // type are dropped until the view is removed.
        if (viewType == currentViewType) return
        removeCurrentView()
        val view = viewFactory.createView(
            viewType, data, windowManager,
            onDisplay, onAction, onDismissAction, onCloseAction
        )
        val pair = Pair(viewType, view)
        windowManager.addView(pair.second.view, view.params)
        // removeCurrentView clears only currentPair, so currentData still holds this value after
        // the popup goes away.
        this.currentData = data
        currentPair = pair
    }

    fun removeCurrentView() {
        currentPair?.let {
            // WindowManager.removeView throws for a view it does not hold, so this is checked
            // first. A view just added is held (its parent is set) before it is attached.
            if (it.second.view.parent != null)
                windowManager.removeView(it.second.view)
            // Cleared even when the view had no parent, so a later show of the same type is not
            // blocked.
            currentPair = null
        }
    }

    companion object {
        private fun noOpDisplay() { }
        private fun noOpAction(any: Any?) { }
        private fun noOpDismiss() { }
        private fun noOpClose() { }
    }
}

package app.quabeza.sdk.internal.domain.machine.states

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A node that shows popups: its UI work runs on the main thread.
 */
abstract class UiTreeNode : TreeNode() {

    suspend fun executeInMainScope(block: suspend CoroutineScope.() -> Unit) {
        withContext(Dispatchers.Main) { block() }
    }

    fun launchInMainScope(block: suspend CoroutineScope.() -> Unit) {
        scope.launch(Dispatchers.Main) { block() }
    }
}

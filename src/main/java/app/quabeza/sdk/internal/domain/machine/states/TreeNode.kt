package app.quabeza.sdk.internal.domain.machine.states

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * One step of the popup tree. The runner (the accessibility service) gives the first node its
 * inventory and scope; every later node gets the same ones from transitionTo.
 */
abstract class TreeNode {
    var inventory: TreeInventory? = null

    var scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Told about every node the tree enters, so the runner knows which ones to pause.
     */
    var onNodeEntered: ((TreeNode) -> Unit)? = null

    abstract suspend fun execute()

    open suspend fun pause() {}

    open fun createSuccessNode(): TreeNode = TerminalNode()

    open fun createFailureNode(): TreeNode = TerminalNode()

    /**
     * Builds the next node for the transition, hands on inventory and scope, and runs it.
     */
    suspend fun transitionTo(transition: TreeTransition) {
        val next = when (transition) {
            TreeTransition.Positive -> createSuccessNode()
            TreeTransition.Negative -> createFailureNode()
        }
        next.inventory = inventory
        next.scope = scope
        next.onNodeEntered = onNodeEntered
        onNodeEntered?.invoke(next)
        next.execute()
    }
}

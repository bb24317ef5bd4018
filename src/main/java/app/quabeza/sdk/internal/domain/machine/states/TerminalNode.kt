package app.quabeza.sdk.internal.domain.machine.states

/**
 * Ends the tree; it does nothing.
 */
class TerminalNode : TreeNode() {
    override suspend fun execute() {}
}

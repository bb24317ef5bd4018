package app.quabeza.sdk.internal.domain.machine.states

import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory values shared by the nodes of the tree (live objects such as the popup display and
 * the context, so nothing is persisted). Saving null removes the entry.
 */
class TreeInventory {
    private val items = ConcurrentHashMap<TreeInventoryType, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> load(key: TreeInventoryType): T? = items[key] as T?

    fun save(key: TreeInventoryType, value: Any?) {
        if (value == null) items.remove(key) else items[key] = value
    }
}

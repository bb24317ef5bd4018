package app.quabeza.sdk.internal

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import app.quabeza.sdk.external.ensureHttpsPrefix
import app.quabeza.sdk.internal.analytics.ShoppingAnalytics
import app.quabeza.sdk.internal.analytics.scheduleHeartbeat
import app.quabeza.sdk.internal.analytics.trackExtensionActivated
import app.quabeza.sdk.internal.domain.DomainIgnoreFilter
import app.quabeza.sdk.internal.domain.fetchPageProductData
import app.quabeza.sdk.internal.domain.browsers.UrlFollower
import app.quabeza.sdk.internal.domain.machine.states.ShowProductsDiscoveryNode
import app.quabeza.sdk.internal.domain.machine.states.TreeInventory
import app.quabeza.sdk.internal.domain.machine.states.TreeInventoryType
import app.quabeza.sdk.internal.domain.machine.states.TreeNode
import app.quabeza.sdk.internal.ui.PopupDisplay
import app.quabeza.sdk.internal.utils.SLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The SDK's accessibility service. It reads the page address from the browsers it knows, and on
 * each new page runs the popup tree (coupons, product discovery) over an inventory filled for
 * that page. It is also the context of the popups: their overlay windows need an accessibility
 * service, and their Compose views take lifecycle and saved state from it.
 */
class QuabezaAccessibilityService : AccessibilityService(), LifecycleOwner, SavedStateRegistryOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val savedStateRegistryController = SavedStateRegistryController.create(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateRegistryController.savedStateRegistry

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** One inventory for the service's life: position and shown-message memory outlive a page. */
    private val inventory = TreeInventory()
    /** The nodes the tree entered on the current page, paused when the page is left. */
    private var pageNodes = mutableListOf<TreeNode>()
    private var currentUrl: String? = null
    private var pageJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        savedStateRegistryController.performRestore(null)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        Deps.initialize(this)
        // Resumed while connected, so the popups' Compose content runs and recomposes.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        inventory.save(TreeInventoryType.CONTEXT, this)
        inventory.save(TreeInventoryType.POPUP_DISPLAY, PopupDisplay())
        scope.launch(Dispatchers.IO) {
            trackExtensionActivated()
            scheduleHeartbeat()
        }
        SLog.i("Accessibility service connected")
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val eventPackage = event?.packageName?.toString() ?: return
        val urlBarId = BROWSER_URL_BARS[eventPackage]
        if (urlBarId == null) {
            // Another app came to the front: the page is left. Our own overlays don't count.
            if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && eventPackage != packageName) {
                onPageChanged(null, null)
            }
            return
        }
        // The address bar may be hidden (scrolled away) or being edited: the page stays as it is.
        val url = rootInActiveWindow?.let { findUrl(it, urlBarId) } ?: return
        if (url != currentUrl) onPageChanged(url, eventPackage)
    }

    override fun onInterrupt() {}

    override fun onDestroy() {
        inventory.load<PopupDisplay>(TreeInventoryType.POPUP_DISPLAY)?.removeCurrentView()
        scope.cancel()
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        super.onDestroy()
    }

    /**
     * Pauses the nodes of the page left (the last one may be the terminal node, while an earlier
     * one still shows its FAB), then runs the tree for the new page unless its URL is excluded (or
     * there is no page: url null).
     */
    private fun onPageChanged(url: String?, browserPackage: String?) {
        currentUrl = url
        val leftNodes = pageNodes
        val nodes = mutableListOf<TreeNode>()
        pageNodes = nodes
        pageJob?.cancel()
        pageJob = scope.launch {
            leftNodes.asReversed().forEach { it.pause() }
            if (url == null || DomainIgnoreFilter.isExcluded(url)) return@launch
            SLog.d("Page: $url")
            fillPageInventory(url, browserPackage)
            val root = ShowProductsDiscoveryNode()
            root.inventory = inventory
            root.scope = scope
            root.onNodeEntered = { nodes += it }
            if (inventory.load<Any>(TreeInventoryType.PRODUCT_COMPARE_DATA) != null) {
                with(ShoppingAnalytics) { root.logProductDetected() }
            }
            nodes += root
            root.execute()
        }
    }

    private suspend fun fillPageInventory(url: String, browserPackage: String?) {
        val repo = Deps.quabezaRepo
        inventory.save(TreeInventoryType.CURRENT_URL, url)
        inventory.save(TreeInventoryType.URL_FOLLOWER, UrlFollower(repo.demandDao, browserPackage))
        inventory.save(TreeInventoryType.COUPON_LIST, withContext(Dispatchers.IO) { repo.fetchCoupons(url) })

        // Product data of the page: PRODUCT_COMPARE_DATA and PAGE_INFO are filled here for the
        // new page; the previous page's values (and its search results) are dropped first.
        inventory.save(TreeInventoryType.PRODUCT_COMPARE_DATA, null)
        inventory.save(TreeInventoryType.PAGE_INFO, null)
        inventory.save(TreeInventoryType.PRODUCT_SEARCH_DATA, null)
        val (pageInfo, comparison) = withContext(Dispatchers.IO) { fetchPageProductData(url, repo) }
        inventory.save(TreeInventoryType.PAGE_INFO, pageInfo)
        inventory.save(TreeInventoryType.PRODUCT_COMPARE_DATA, comparison)
    }

    /**
     * The text of the browser's address-bar node, as a URL; null when the bar is not in the
     * window, is being edited, or holds no address.
     */
    private fun findUrl(node: AccessibilityNodeInfo, urlBarId: String): String? {
        if (node.viewIdResourceName == urlBarId) {
            val text = node.text?.toString()?.trim()
            return if (node.isFocused || text == null || !text.contains('.') || text.contains(' ')) null
            else text.ensureHttpsPrefix()
        }
        for (i in 0 until node.childCount) {
            val child = node.getChild(i) ?: continue
            findUrl(child, urlBarId)?.let { return it }
        }
        return null
    }

    companion object {
        /** The browsers the service knows, each with the view id of its address bar. */
        private val BROWSER_URL_BARS = mapOf(
            "com.android.chrome" to "com.android.chrome:id/url_bar",
            "com.brave.browser" to "com.brave.browser:id/url_bar",
            "com.microsoft.emmx" to "com.microsoft.emmx:id/url_bar",
            "com.sec.android.app.sbrowser" to "com.sec.android.app.sbrowser:id/location_bar_edit_text",
            "org.mozilla.firefox" to "org.mozilla.firefox:id/mozac_browser_toolbar_url_view",
            "com.opera.browser" to "com.opera.browser:id/url_field",
            "com.duckduckgo.mobile.android" to "com.duckduckgo.mobile.android:id/omnibarTextInput",
        )
    }
}

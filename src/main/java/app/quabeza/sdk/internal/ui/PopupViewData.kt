package app.quabeza.sdk.internal.ui

/**
 * Values handed from a tree node to its popup view. The view may change them after it is built
 * (cleared flags, the dismiss target's position).
 */
class PopupViewData {

    enum class PopupViewDataType {
        FAB_POSITION_CALLBACK,
        FAB_POSITION_DATA,
        DISMISS_FAB_POSITION_DATA,
        FAB_SHOULD_DISPLAY_MESSAGE,
        COPIED_COUPON,
        COUPON_LIST,
        SELECTED_TAB,
        PROGRAM_NAME,
        CURRENT_URL,
        PRODUCT_INFO,
        PAGE_INFO,
        PRODUCT_COMPARISON,
        PRODUCT_SEARCH_ENABLED,
        PRODUCT_SEARCH,
        FAB_DATA_CALLBACK
    }

    private val values = mutableMapOf<PopupViewDataType, Any?>()

    fun add(key: PopupViewDataType, value: Any?) {
        values[key] = value
    }

    fun get(key: PopupViewDataType): Any? = values[key]

    fun clear(key: PopupViewDataType) {
        values.remove(key)
    }
}

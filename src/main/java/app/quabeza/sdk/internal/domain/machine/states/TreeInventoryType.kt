package app.quabeza.sdk.internal.domain.machine.states

/**
 * Keys of the tree inventory. The service fills the page's entries; FAB_POSITION_DATA,
 * LAST_COPY_CODE_DOMAIN and ALREADY_SHOW_PRODUCT_MESSAGES are kept across pages.
 */
enum class TreeInventoryType {
    POPUP_DISPLAY,
    COUPON_LIST,
    CURRENT_URL,
    CONTEXT,
    URL_FOLLOWER,
    PRODUCT_COMPARE_DATA,
    PAGE_INFO,
    PRODUCT_SEARCH_DATA,
    FAB_POSITION_DATA,
    LAST_COPY_CODE_DOMAIN,
    ALREADY_SHOW_PRODUCT_MESSAGES
}

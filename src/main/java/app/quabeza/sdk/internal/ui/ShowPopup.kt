package app.quabeza.sdk.internal.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Puts a copied coupon code on the clipboard; the node then shows the copied FAB.
 */
internal fun showPopup(code: String, context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(code, code))
}

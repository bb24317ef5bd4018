package app.quabeza.sdk.internal.ui.viewmodel

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Formats numeric amounts with locale-specific currency symbols.
 */
internal object CurrencyUtils {

    /**
     * Formats the amount with currency symbol using locale-specific formatting.
     *
     * @param currencyCode ISO 4217 currency code
     * @return Formatted currency string (e.g., "$97"), or "amount currencyCode" for invalid amounts or on failure
     */
    fun formatCurrency(amount: String, currencyCode: String): String {
        // An unknown currency code makes Currency.getInstance throw, which falls back to "97 XYZ".
        return runCatching {
            // Non-numeric input such as "abc" with "USD" gives "abc USD".
            amount.toDoubleOrNull()?.let { value ->
                NumberFormat.getCurrencyInstance(Locale.getDefault()).run {
                    currency = Currency.getInstance(currencyCode)
                    // In a US locale, "97" with "USD" gives "$97.00".
                    format(value)
                }
            } ?: "$amount $currencyCode"
        }.getOrElse {
            "$amount $currencyCode"
        }
    }
}

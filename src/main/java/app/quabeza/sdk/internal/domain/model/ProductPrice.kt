/*
 * Holds a price as amount and currency strings, equal and hashed by both fields.
 */
package app.quabeza.sdk.internal.domain.model

internal class ProductPrice(val amount: String?, val currency: String?) {
    override fun toString(): String {
        // Null fields print as "null", so amount "9.99" with a null currency gives "9.99 null".
        return "$amount $currency"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductPrice) return false

        if (amount != other.amount) return false
        if (currency != other.currency) return false

        return true
    }

    override fun hashCode(): Int {
        var result = amount?.hashCode() ?: 0
        result = 31 * result + (currency?.hashCode() ?: 0)
        return result
    }
}

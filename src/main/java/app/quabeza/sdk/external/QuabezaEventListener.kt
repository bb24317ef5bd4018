package app.quabeza.sdk.external

/**
 * Implemented by callers to receive QuabezaEvent notifications via onQuabezaEvent.
 */
interface QuabezaEventListener {
    fun onQuabezaEvent(event: QuabezaEvent)
}

package app.quabeza.sdk.internal.crashreporter

/**
 * Checks ApiResponseDataValidator can run on a response, each with the message it reports.
 */
internal enum class Validation(val errorMessage: String) {
    CONFIG("Config has no campaign id"),
    DEMANDS("Demands response holds no demands"),
    DEMAND_ROOT_DOMAIN("Demand without root domain"),
    DEMAND_REDIRECT("Demand without redirect url"),
}

/*
 * Checks parsed API response objects against named data rules. Each failed rule is reported as a
 * non-fatal DataValidation error, and the cooldown is cleared for rules that pass. validate picks
 * the check by runtime type. A ConfigContentDto gets the campaign id check whatever list is
 * passed. A MultiDataResponse runs each requested Validation, and any other value yields an empty
 * list. The failed rules are returned, while all side effects go through the onValid and
 * onValidationError callbacks.
 */
package app.quabeza.sdk.internal.crashreporter

import app.quabeza.sdk.internal.data.network.MultiDataResponse
import app.quabeza.sdk.internal.data.network.model.ConfigContentDto
import app.quabeza.sdk.internal.data.network.model.DemandDto
import app.quabeza.sdk.internal.data.network.model.PageInfoDto
import app.quabeza.sdk.internal.utils.SLog

internal object ApiResponseDataValidator {
    /**
     * Returns the validations that failed. The validations argument is used only for
     * MultiDataResponse.
     */
    fun validate(toValidate: Any?, validations: List<Validation>): List<Validation> {
        val markValid = ::reportValidated
        val reportError = ::logValidationError
        return when (toValidate) {
            is ConfigContentDto -> validateConfig(toValidate, markValid, reportError)
            is MultiDataResponse<*, *> -> validateMultiData(toValidate, validations, markValid, reportError)
            else -> emptyList()
        }
    }

    private fun reportValidated(validation: Validation) {
        // The cooldown key is the validation name, as logValidationError stores it, e.g. "DEMANDS".
        NonFatalCooldown.resetCooldown(NonFatalError.Data.DataValidation.code, listOf(validation.name))
    }

    /**
     * Entries in params are added after the two fixed keys, so a param with the same key replaces
     * the fixed value.
     */
    private fun logValidationError(error: ValidationError, params: Map<String, Any?>) {
        SLog.w("Response data validation failed: $error")
        NonFatalHandler.instance.log(NonFatalError.Data.DataValidation, customData = mapOf(
            "validation_error" to error.validation.name,
            "error_message" to error.message
        ) + params)
    }

    fun validateConfig(
        toValidate: ConfigContentDto,
        onValid: (Validation) -> Unit,
        onValidationError: (ValidationError, Map<String, Any?>) -> Unit,
    ): List<Validation> {
        // An empty campaignId is reported once and returned as a single-item list. Otherwise,
        // CONFIG is passed to onValid.
        if (toValidate.config.campaignId.isEmpty()) {
            Validation.CONFIG.let {
                onValidationError(ValidationError(it, it.errorMessage), emptyMap())
            }
            return listOf(Validation.CONFIG)
        } else
            onValid(Validation.CONFIG)

        return emptyList()
    }

    fun validateMultiData(
        toValidate: MultiDataResponse<*, *>,
        validations: List<Validation>,
        onValid: (Validation) -> Unit,
        onValidationError: (ValidationError, Map<String, Any?>) -> Unit,
    ): List<Validation> {
        val invalidValidations = mutableListOf<Validation>()

        for (validation in validations) {
            // In every branch, isValid is true when the check passes. Only a false result is
            // reported and collected.
            val isValid = when (validation) {
                Validation.DEMAND_ROOT_DOMAIN -> {
                    // filterIsInstance drops items that are not DemandDto, so a response with no
                    // demands passes this check.
                    val demands = toValidate.data.filterIsInstance<DemandDto>()
                    val noRoots = demands.filter { it.rootDomain.isEmpty() }

                    val isValid = noRoots.isEmpty()
                    if (!isValid)
                        onValidationError(ValidationError(validation, validation.errorMessage),
                                            mapOf("redirect_urls" to noRoots.joinToString(",") { it.redirectUrl }))
                    isValid
                }
                Validation.DEMAND_REDIRECT -> {
                    val demands = toValidate.data.filterIsInstance<DemandDto>()
                    val noRedirects = demands.filter { it.redirectUrl.isEmpty() }

                    val isValid = noRedirects.isEmpty()
                    if (!isValid)
                        onValidationError(ValidationError(validation, validation.errorMessage),
                                            mapOf("root_domains" to noRedirects.joinToString(",") { it.rootDomain }))
                    isValid
                }
                Validation.DEMANDS -> {
                    // Also true when meta is not a PageInfoDto, since the safe cast gives null.
                    val noNextPage = (toValidate.meta as? PageInfoDto)?.nextPage.isNullOrBlank()

                    // Fails only when data is empty and there is no next page. Empty data with a
                    // non-blank nextPage passes.
                    val isValid = !(toValidate.data.isEmpty() && noNextPage)
                    if (!isValid)
                        onValidationError(ValidationError(validation, validation.errorMessage), emptyMap())

                    isValid
                }
                else -> true
            }

            // Add to errors if the validation failed
            if (!isValid)
                invalidValidations.add(validation)
        }

        // onValid runs for every requested validation, but only if none failed. One failure means
        // no passing rule gets its cooldown reset.
        if (invalidValidations.isEmpty())
            validations.forEach {
                onValid(it)
            }

        return invalidValidations
    }
}

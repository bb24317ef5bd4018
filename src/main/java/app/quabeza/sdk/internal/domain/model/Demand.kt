/*
 * Describes a demand and matches URLs against its root domain, ignoring case.
 */
package app.quabeza.sdk.internal.domain.model

import java.time.LocalDateTime

internal data class Demand(
    val redirectUrl: String,
    val rootDomain: String,
    val countryCode: String?,
    val brandImageUrl: String?,
    val lastUseTime: LocalDateTime?
) {
    val rootDomainRegex by lazy { createRootDomainRegex() }

    private fun createRootDomainRegex() =
        // ^(?:https?:\/\/(?:www\.)?)?(.*\.)*shop\.example.*
        "^(?:https?://(?:www\\.)?)?(.*\\.)*${Regex.escape(rootDomain)}.*"
            .toRegex(RegexOption.IGNORE_CASE)
}

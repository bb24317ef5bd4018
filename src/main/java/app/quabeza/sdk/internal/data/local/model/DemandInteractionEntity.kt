package app.quabeza.sdk.internal.data.local.model

import java.time.LocalDateTime

/**
 * Interaction data for a demand, keyed by brand domain.
 */
internal data class DemandInteractionEntity(
	/**
	 * Brand domain identifier
	 */
	val brandDomain: String,
	/**
	 * Time this demand was last used; may be null.
	 */
	val lastUseTime: LocalDateTime?,
)

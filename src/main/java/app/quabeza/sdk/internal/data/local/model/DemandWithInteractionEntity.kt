package app.quabeza.sdk.internal.data.local.model

/**
 * Pairs a demand with its optional interaction data.
 */
internal data class DemandWithInteractionEntity(
	val demandEntity: DemandEntity,
	val interactionEntity: DemandInteractionEntity?,
)

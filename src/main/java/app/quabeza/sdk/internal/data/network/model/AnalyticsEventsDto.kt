package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.Serializable

// Modelo para envio em lote
@Serializable
data class AnalyticsEventsDto(val events: List<AnalyticsEventDto>)

package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Configuração de analytics remota
@Serializable
data class AnalyticsConfigDto(@SerialName("disable_categories") val disableCategories: List<String> = emptyList())

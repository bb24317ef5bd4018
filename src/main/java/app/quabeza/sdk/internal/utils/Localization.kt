/*
 * Returns a Context whose resources use the SDK's configured languageKey, so strings resolve in
 * that locale. If the context is null or languageKey is null or empty, Deps.context is returned
 * instead of the caller's context.
 */
package app.quabeza.sdk.internal.utils

import android.content.Context
import android.content.res.Configuration
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig
import java.util.Locale

internal object Localization {
    fun localize(context: Context?): Context {
        if (context == null) return Deps.context
        val config: SdkConfig = Deps.sdkConfig
        return if (!config.languageKey.isNullOrEmpty()) {
            val locale = config.languageKey?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()
            // Create new configuration
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            // createConfigurationContext returns a new Context; the caller's context keeps its own
            // configuration.
            context.createConfigurationContext(configuration)
        } else {
            Deps.context
        }
    }
}

package app.quabeza.sdk.internal

import android.content.Context
import androidx.startup.Initializer
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.sdk.internal.utils.SLog

/**
 * Started by androidx.startup's InitializationProvider (see the SDK's manifest) when the host
 * process starts, before the host app's own code, so Deps and QuabezaCSDK hold the application
 * context before any public call.
 */
internal class QuabezaInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        val appContext = context.applicationContext
        Deps.initialize(appContext)
        QuabezaCSDK.initialize(appContext)
        SLog.i("SDK started for ${appContext.packageName}")
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}

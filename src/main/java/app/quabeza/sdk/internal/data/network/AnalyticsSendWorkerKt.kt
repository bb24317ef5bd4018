package app.quabeza.sdk.internal.data.network

import android.content.Context
import android.content.pm.PackageManager

/**
 * Returns "unknown" when the package lookup fails or no version name is set.
 */
fun Context.getAppVersionName(): String {
    return try {
        packageManager.getPackageInfo(packageName, 0).versionName ?: "unknown"
    } catch (_: PackageManager.NameNotFoundException) {
        "unknown"
    }
}

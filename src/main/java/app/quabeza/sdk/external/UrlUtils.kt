/*
 * Normalizes URL strings by extracting a host without a leading www, forcing an https scheme, and
 * dropping query parameters.
 */
package app.quabeza.sdk.external

import android.net.Uri

import java.net.URI

fun getBaseDomain(input: String): String? {
    val withScheme =
        if (!input.startsWith("http://", ignoreCase = true) && !input.startsWith("https://", ignoreCase = true)) {
            // prepend a fake scheme so URI can parse
            "http://$input"
        } else {
            input
        }

    return try {
        val uri = URI(withScheme)
        uri.host?.removePrefix("www.")
    } catch (e: Exception) {
        null // bad URL
    }
}

fun String.ensureHttpsPrefix(): String =
    when {
        this.startsWith("http://") -> this.replaceFirst("http://", "https://")
        !this.contains("://") -> "https://$this"
        else -> this
    }

/**
 * Keeps the scheme, host, path and fragment, and returns the input unchanged if parsing throws.
 */
fun stripToPath(url: String): String =
    try {
        val uri = Uri.parse(url)
        uri.buildUpon().clearQuery().build().toString()
    } catch (e: Exception) {
        url
    }

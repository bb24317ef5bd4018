package app.quabeza.sdk.internal.domain

import java.net.URI

fun extractDomain(url: String): String {
  if (url.isBlank()) return url
  return extractHost(
    stripQueryAndFragment(
      ensureScheme(url)
    )
  )
}

private fun extractHost(url: String): String {
  return try {
    extractHostFromUri(url)
  } catch (e: Exception) {
    // Used when URI rejects the text or finds no host; takes everything after the scheme up to the
    // first slash or colon, or the whole input if nothing matches.
    extractHostByRegex(url)
  }
}

private fun extractHostByRegex(url: String): String {
  val regex = Regex("""^https?://([^/:]+)""")
  val match = regex.find(url)
  val host = match?.groupValues?.getOrNull(1) ?: url
  return stripWww(host)
}

private fun extractHostFromUri(url: String): String {
  // Brackets and spaces are percent-encoded first so they do not make the URI parse fail.
  val safe = escapeUrlSpecials(url)
  val uri = URI(safe)
  return uri.host
    ?.let { stripWww(it) }
    ?: throw IllegalArgumentException("No host found")
}

private fun ensureScheme(url: String): String {
  if (url.startsWith("http://") || url.startsWith("https://")) return url
  return "https://$url"
}

private fun stripQueryAndFragment(url: String): String {
  return url
    .substringBefore('?')
    .substringBefore('#')
}

private fun stripWww(host: String): String {
  return host.removePrefix("www.")
}

private fun escapeUrlSpecials(url: String): String {
  return url
    .replace("[", "%5B")
    .replace("]", "%5D")
    .replace(" ", "%20")
}

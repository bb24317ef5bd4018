package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.utils.SLog

object DomainIgnoreFilter {
  private val ipAddressRegex = Regex("^https?://(\\d{1,3}\\.){3}\\d{1,3}(:\\d+)?(/.*)?$")
  /**
   * Internal SDK domains.
   */
  private val internalPatterns = listOf(
    ".*demo\\.example",
    ".*redirect\\.example",
  )

  /**
   * Affiliate network domains that should be ignored.
   */
  private val affiliatePatterns = listOf(
    ".*linksynergy\\.com",
    ".*provenpixel\\.com",
    ".*shoptastic\\.io",
    ".*fatcoupon\\.com",
    ".*shoplooks\\.com",
    ".*rewardany\\.com",
    ".*bttn\\.io",
    ".*bizrate\\.com",
    ".*pickalink\\.com",
    ".*maxrebates\\.com",
    ".*dmakingsilverripple\\.com",
    ".*smlink\\.shop",
    ".*rewardoo\\.com",
    ".*dgtrk2\\.com",
    ".*kelkoogroup\\.net",
  )

  /**
   * Short hostnames starting with a single letter,
   * e.g. "x.co", "q.cz", "m.ai"
   **/
  private val shortHostPatterns = listOf(
    "^[a-z]\\..*"
  )

  /**
   * Additional patterns from backend config, set at runtime.
   * These are updated when remote config is fetched.
   */
  private var extraPatterns: List<String> = emptyList()

  /**
   * Compiled combined regex patterns for excluded domains.
   */
  private var excludedRegexes: List<Regex> = compilePatterns(internalPatterns + affiliatePatterns + shortHostPatterns)

  /**
   * Check if the given URL should be ignored.
   *
   * @param url The URL to check
   * @return true if this domain should be ignored
   */
  fun isExcluded(url: String): Boolean {
    // An empty URL counts as excluded.
    if (url.isEmpty()) return true
    if (ipAddressRegex.matches(url)) {
      SLog.w("ignoring IP address: $url")
      return true
    }
    val domain = extractDomain(url)
    // Check combined patterns
    excludedRegexes.forEachIndexed { index, regex ->
      if (regex.matches(domain)) {
        SLog.w("ignoring domain '$domain' matching pattern: ${getPatternAt(index)}")
        return true
      }
    }
    return false
  }

  /**
   * Update the domain list from backend configuration.
   * These are added to SDK defaults.
   *
   * @param patterns List of regex patterns to add to excluded domains
   */
  fun updateExcludedDomains(patterns: List<String>) {
    // Replaces earlier extras rather than adding to them. An empty list restores the defaults
    // only.
    extraPatterns = patterns
    excludedRegexes = compilePatterns(internalPatterns + affiliatePatterns + extraPatterns + shortHostPatterns)
    SLog.i("Updated commerce excluded domains: $patterns")
  }

  // Source pattern at the given position of the combined list, for logging
  private fun getPatternAt(index: Int): String {
    // Falls back to "unknown" when the index is past the end of the list.
    return excludedRegexes.getOrNull(index)?.pattern ?: "unknown"
  }

  /**
   * An invalid pattern is logged and dropped, so one bad backend entry doesn't stop the rest from
   * applying.
   */
  private fun compilePatterns(patterns: List<String>): List<Regex> {
    return patterns.mapNotNull { pattern ->
      try {
        Regex(pattern)
      } catch (e: Exception) {
        SLog.w("Invalid regex pattern: $pattern", e)
        null
      }
    }
  }
}

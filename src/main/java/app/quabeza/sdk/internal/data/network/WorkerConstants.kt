/*
 * Holds one process-wide timeout and retry count that any caller can reassign.
 */
package app.quabeza.sdk.internal.data.network

/**
 * Mutable worker settings.
 */
object WorkerConstants {
    var timeoutSeconds: Long = 30
    var retryCount: Int = 5
}

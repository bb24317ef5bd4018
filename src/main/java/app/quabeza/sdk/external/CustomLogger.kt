package app.quabeza.sdk.external

/**
 * Interface for custom logging in the Quabeza SDK
 */
interface CustomLogger {
    /**
     * Log a debug message
     * @param message The message to log
     */
    fun d(message: String)

    /**
     * Log an info message
     * @param message The message to log
     */
    fun i(message: String)

    /**
     * Log a warning message
     * @param message The message to log
     * @param throwable Optional throwable to log
     */
    fun w(
        message: String,
        throwable: Throwable? = null,
    )

    /**
     * Log an error message
     * @param message The message to log
     * @param throwable Optional throwable to log
     */
    fun e(
        message: String,
        throwable: Throwable? = null,
    )
}

/*
 * Defines the closed set of non-fatal error kinds, each fixing a code, a message and the flags
 * that NonFatalCooldown reads. needsCooldown decides whether a cooldown key exists at all.
 * cooldownKey names the customData entry whose value makes that key specific to the value. Group
 * classes such as Data set defaults that their objects override, while Custom carries
 * caller-supplied text, a throwable and data under one fixed code.
 */
package app.quabeza.sdk.internal.crashreporter

sealed class NonFatalError(
    val code: String,
    val message: String,
    val needsCooldown: Boolean = false,
    val cooldownKey: String? = null,
    val shouldOnlyLog: Boolean = false,
) {
    /**
     * It is empty, giving NonFatalError.Companion a receiver for extension functions.
     */
    companion object;

    /**
     * Every Custom shares code E999 and has no cooldown, whatever its message or data.
     */
    data class Custom(
        val errorMessage: String,
        val throwable: Throwable? = null,
        val customData: Map<String, Any?>? = null,
    ) : NonFatalError(
        code = "E999",
        message = errorMessage,
        needsCooldown = false,
        cooldownKey = null,
        shouldOnlyLog = false,
    )

    /**
     * Network errors need a cooldown by default and are never only logged; RequestTimeout therefore
     * has a cooldown keyed by its code alone.
     */
    sealed class Network(
        code: String,
        message: String,
        needsCooldown: Boolean = true,
    ) : NonFatalError(
        code = code,
        message = message,
        needsCooldown = needsCooldown,
        shouldOnlyLog = false,
    ) {
        data object RequestTimeout : Network(
            code = "E401",
            message = "Network: Request timeout",
        )
    }

    /**
     * Only this group forwards every flag, so each of its objects can choose its own cooldown, key
     * field and log-only mode.
     */
    sealed class Data(
        code: String,
        message: String,
        needsCooldown: Boolean = true,
        cooldownKey: String? = null,
        shouldOnlyLog: Boolean = false,
    ) : NonFatalError(
        code = code,
        message = message,
        needsCooldown = needsCooldown,
        cooldownKey = cooldownKey,
        shouldOnlyLog = shouldOnlyLog,
    ) {
        /**
         * This is the only kind here with shouldOnlyLog set to true, and it opts out of the
         * cooldown that Data otherwise enables.
         */
        data object MaxRetryAttemptsReached : Data(
            code = "E403",
            message = "Data: Max retry reached",
            needsCooldown = false,
            shouldOnlyLog = true,
        )

        /**
         * The cooldown is keyed by the endpoint value, so each endpoint gets its own cooldown
         * window.
         */
        data object BadRequest : Data(
            code = "E400",
            message = "Data: Bad request",
            cooldownKey = "endpoint",
        )

        /**
         * It uses the same key field as BadRequest but code E402, so for endpoint "users" the keys
         * are "E402_users_millis" and "E400_users_millis" and never collide.
         */
        data object SerializationFailure : Data(
            code = "E402",
            message = "Data: Deserialization error",
            cooldownKey = "endpoint",
        )

        /**
         * Cooldowns are split by the value stored under "validation_error" in customData.
         */
        data object DataValidation : Data(
            code = "E404",
            message = "Validation: validation failed",
            cooldownKey = "validation_error",
        )
    }

    /**
     * There is no cooldown by default and no way to pass a key field or log-only flag, so these
     * stay null and false.
     */
    sealed class SdkInit(
        code: String,
        message: String,
        needsCooldown: Boolean = false,
    ) : NonFatalError(
        code = code,
        message = message,
        needsCooldown = needsCooldown,
    ) {
        /**
         * Messages in this group and in Onboarding repeat the code in parentheses, so changing a
         * code means changing its message too.
         */
        data object MissingSdkCredentials : SdkInit(
            code = "E101",
            message = "SDK init failed: missing clientId or authToken (E101)",
        )

        data object CannotScheduleAsyncJobs : SdkInit(
            code = "E105",
            message = "SDK init: Cannot schedule async jobs (E105)",
        )
    }

    /**
     * With needsCooldown false, buildCooldownKey returns null and isOnCooldown returns false for
     * every onboarding error.
     */
    sealed class Onboarding(
        code: String,
        message: String,
        needsCooldown: Boolean = false,
    ) : NonFatalError(
        code = code,
        message = message,
        needsCooldown = needsCooldown,
    ) {
        data object SdkNotConfigured : Onboarding(
            code = "E201",
            message = "Onboarding failed to open: missing clientId/authToken (E201)",
        )
        data object AccessibilityPermissionAlreadyGranted : Onboarding(
            code = "E202",
            message = "Onboarding failed to open: extension already enabled (E202)",
        )
        data object OnboardingAlreadyCompleted : Onboarding(
            code = "E203",
            message = "Onboarding opened again: already completed (E203)",
        )
        data object SdkConfigNotAvailable : Onboarding(
            code = "E204",
            message = "Onboarding failed to open: SDK config not received (E204)",
        )
        data object SdkDisabled : Onboarding(
            code = "E205",
            message = "Onboarding failed to open: SDK API disabled remotely (E205)",
        )
    }
}

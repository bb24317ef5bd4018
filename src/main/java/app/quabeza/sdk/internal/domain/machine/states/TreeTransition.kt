package app.quabeza.sdk.internal.domain.machine.states

enum class TreeTransition {
    Positive,
    Negative
}

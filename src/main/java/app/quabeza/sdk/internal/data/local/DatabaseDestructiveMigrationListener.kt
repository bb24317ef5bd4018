package app.quabeza.sdk.internal.data.local

/**
 * Listener for Room database destructive migrations.
 */
interface DatabaseDestructiveMigrationListener {

    /**
     * This is called to signal that a destructive migration has occurred.
     */
    fun onDestructiveMigration()
}

/*
 * Marker interface with no members; Deps.genericListener is typed with it.
 */
package app.quabeza.sdk.internal

interface QuabezaSdkGenericListener

/*
 * Holds mutable y and x values, which both stay at -1 until they are assigned.
 */
package app.quabeza.sdk.internal.ui

data class FabPositionData(var y: Int = -1, var x:Int=-1)

/*
 * Pairs a moving flag with a stick edge; by default it is not moving and sticks to End.
 */
package app.quabeza.sdk.internal.ui

import app.quabeza.sdk.internal.ui.compose.FabStickEdge

internal data class FabMovement(val isMoving:Boolean=false, val fabStickEdge: FabStickEdge= FabStickEdge.End)

/*
 * Draw callback for the empty card background. Sizes are taken from whatever DrawScope it is
 * invoked with.
 */
package com.melderen.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

// Draws two faint decorative circles at the top-right and bottom edge.
internal class EmptyCardStateCanvas : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            // Radius scales with the shorter side, so a 300x180 area gets a 99 px circle centred
            // on the top-right corner.
            drawCircle(
                color = Color.White.copy(alpha = 0.05f),
                radius = size.minDimension * 0.55f,
                center = Offset(size.width, 0f),
            )
            // On the same 300x180 area, this gives a 63 px radius centred at x 246 on the bottom
            // edge.
            drawCircle(
                color = Color.White.copy(alpha = 0.04f),
                radius = size.minDimension * 0.35f,
                center = Offset(size.width * 0.82f, size.height),
            )
        }
    }
}

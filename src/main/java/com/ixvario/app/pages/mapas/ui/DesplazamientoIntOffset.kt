/*
 * Supplies a fixed integer offset as a function of density; the density argument is ignored, so
 * the result never varies.
 */
package com.ixvario.app.pages.mapas.ui

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

private class DesplazamientoIntOffset(
    private val offsetX: Int,
    private val offsetY: Int,
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset = IntOffset(offsetX, offsetY)
}

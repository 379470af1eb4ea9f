/*
 * Stores a laid-out element's height in pixels into shared Compose state each time layout
 * coordinates arrive, writing only when the height has changed.
 */
package com.ixvario.app.pages.mapas.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

private class AltoTarjetaListener(
    private val altoTarjetaPx: MutableState<Int>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        val nuevoAlto = coords.size.height
        if (nuevoAlto != altoTarjetaPx.value) {
            altoTarjetaPx.value = nuevoAlto
        }
    }
}

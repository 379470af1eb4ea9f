package com.ixvario.app.pages.mapas.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntOffset

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano

import org.osmdroid.views.MapView

/**
 * Recomputes the selected gym's pixel anchor from the map's current projection. Without a selection
 * or a live map the anchor is left as it was.
 */
internal fun actualizarAncla(
    seleccionado: GimnasioCercano?,
    mapaRef: MutableState<MapView?>,
    anclaMarcadorPx: MutableState<IntOffset>,
) {
    val mapa = mapaRef.value ?: return
    val gimnasio = seleccionado ?: return
    anclaMarcadorPx.value = pixelAnclaMarcador(mapa, gimnasio)
}

/*
 * Builds a listener that recomputes the marker anchor on every map scroll or zoom. The
 * seleccionado function is called again on each event, so it reads the selection at that moment,
 * not the one present when the listener was made.
 */
package com.ixvario.app.pages.mapas.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntOffset

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano

import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.views.MapView

internal fun MapaGimnasiosEscucha(
    seleccionado: () -> GimnasioCercano?,
    mapaRef: MutableState<MapView?>,
    anclaMarcadorPx: MutableState<IntOffset>,
): MapListener {
    return object : MapListener {
        override fun onScroll(event: ScrollEvent): Boolean {
            actualizarAncla(
                seleccionado = seleccionado(),
                mapaRef = mapaRef,
                anclaMarcadorPx = anclaMarcadorPx,
            )
            // Both handlers run the same update and return false.
            return false
        }

        override fun onZoom(event: ZoomEvent): Boolean {
            actualizarAncla(
                seleccionado = seleccionado(),
                mapaRef = mapaRef,
                anclaMarcadorPx = anclaMarcadorPx,
            )
            return false
        }
    }
}

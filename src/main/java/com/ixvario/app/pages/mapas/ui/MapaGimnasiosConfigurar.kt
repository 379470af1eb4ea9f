/*
 * Returns the map update callback that redraws every marker on each run. On the first run it also
 * attaches one scroll/zoom listener and sets mapListenerRegistrado so the listener is never added
 * twice. The user marker is drawn first, then one marker per gym. Only the selected gym's marker
 * carries its gym object, and the listener finds the selection through that object. Each run ends
 * by refreshing the anchor through the shared mapaRef and anclaMarcadorPx state.
 */
package com.ixvario.app.pages.mapas.ui

import android.graphics.drawable.Drawable

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntOffset

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano
import com.ixvario.app.entities.gimnasio.model.UbicacionUsuario

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

internal fun MapaGimnasiosConfigurar(
    gimnasios: List<GimnasioCercano>,
    mapListenerRegistrado: MutableState<Boolean>,
    seleccionado: GimnasioCercano?,
    mapaRef: MutableState<MapView?>,
    anclaMarcadorPx: MutableState<IntOffset>,
    ubicacion: UbicacionUsuario,
    iconoUsuario: Drawable,
    iconoGym: Drawable,
    onSeleccionar: (GimnasioCercano) -> Unit,
): (MapView) -> Unit {
    return { mapView ->
        if (!mapListenerRegistrado.value) {
            // Registered once, so it reads the selection from the marker that carries its gym,
            // which each run rebuilds, instead of keeping this run's value.
            mapView.addMapListener(
                MapaGimnasiosEscucha(
                    seleccionado = { mapView.overlays.filterIsInstance<Marker>().firstNotNullOfOrNull { it.relatedObject as? GimnasioCercano } },
                    mapaRef = mapaRef,
                    anclaMarcadorPx = anclaMarcadorPx,
                )
            )
            // The flag lives outside the MapView, so it must be reset if a new map is built, or
            // the new map gets no listener.
            mapListenerRegistrado.value = true
        }
        val overlays = mapView.overlays
        // All overlays are cleared, including any not added here, so the markers never pile up
        // across runs.
        overlays.clear()

        val userMarker = Marker(mapView).apply {
            position = GeoPoint(ubicacion.lat, ubicacion.lng)
            setTitle("Tu ubicacion")
            icon = iconoUsuario
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            // Returning true treats the tap as handled, so tapping the user's own marker does
            // nothing further.
            setOnMarkerClickListener { _, _ -> true }
        }
        overlays.add(userMarker)

        gimnasios.forEach { gimnasio ->
            val marker = Marker(mapView).apply {
                position = GeoPoint(gimnasio.lat, gimnasio.lng)
                setTitle(gimnasio.nombre)
                icon = iconoGym
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                // This compares by id, while the list compares whole objects. For example,
                // selecting id 7 tags only the marker for id 7, and every other marker gets null.
                relatedObject = if (gimnasio.id == seleccionado?.id) gimnasio else null
                setOnMarkerClickListener { _, _ ->
                    onSeleccionar(gimnasio)
                    true
                }
            }
            overlays.add(marker)
        }

        // Asks the map to redraw after the overlays change, then places the anchor at once instead
        // of waiting for a scroll or zoom.
        mapView.invalidate()
        actualizarAncla(
            seleccionado = seleccionado,
            mapaRef = mapaRef,
            anclaMarcadorPx = anclaMarcadorPx,
        )
    }
}

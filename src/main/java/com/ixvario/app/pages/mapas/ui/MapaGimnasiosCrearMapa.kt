/*
 * Returns a factory that builds an OpenStreetMap view centred on the user at zoom 15.5. It also
 * stores the view in mapaRef for the listener and dispose code.
 */
package com.ixvario.app.pages.mapas.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ixvario.app.entities.gimnasio.model.UbicacionUsuario

import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

internal fun MapaGimnasiosCrearMapa(
    ubicacion: UbicacionUsuario,
    mapaRef: MutableState<MapView?>,
): (Context) -> MapView {
    return {
        MapView(it).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            isClickable = true
            controller.setZoom(15.5)
            controller.setCenter(GeoPoint(ubicacion.lat, ubicacion.lng))
            // Other code reaches this view only through mapaRef. MapaGimnasiosDispose clears it
            // again.
            mapaRef.value = this
            // The map is resumed as soon as it is created.
            onResume()
        }
    }
}

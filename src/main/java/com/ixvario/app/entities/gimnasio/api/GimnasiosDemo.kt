/*
 * Builds sample nearby gyms by shifting the user location by fixed north and east metre offsets.
 * It measures each result back to the user with the haversine formula and returns the list nearest
 * first.
 */
package com.ixvario.app.entities.gimnasio.api

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano
import com.ixvario.app.entities.gimnasio.model.UbicacionUsuario
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object GimnasiosDemo {

    /**
     * Each entry pairs a gym name with a (north, east) offset in metres from the user.
     */
    private val plantillas: List<Pair<String, Pair<Double, Double>>> = listOf(
        "Basic-Fit" to (420.0 to 180.0),
        "McFit" to (-380.0 to 290.0),
        "Gimnasio Municipal" to (150.0 to -520.0),
        "Fitness Park" to (-210.0 to -340.0),
        "Anytime Fitness" to (680.0 to -90.0)
    )

    fun cercanos(ubicacion: UbicacionUsuario): List<GimnasioCercano> {
        val metrosPorGradoLat = 111_320.0
        // A degree of longitude shrinks with cos(latitude). The 0.2 floor keeps the divisor away
        // from zero near the poles: at 89° cos is about 0.017, so 22,264 m per degree is used
        // instead.
        val metrosPorGradoLng = 111_320.0 * cos(Math.toRadians(ubicacion.lat)).coerceAtLeast(0.2)

        // The ids demo-0 to demo-4 follow template order, not the final distance order.
        return plantillas.mapIndexed { i, (nombre, offset) ->
            val (dNorte, dEste) = offset
            val lat = ubicacion.lat + dNorte / metrosPorGradoLat
            val lng = ubicacion.lng + dEste / metrosPorGradoLng
            // For Basic-Fit the offset of 420 m north and 180 m east gives roughly 457 m.
            val distancia = distanciaMetros(ubicacion.lat, ubicacion.lng, lat, lng)
            GimnasioCercano(
                id = "demo-$i",
                nombre = nombre,
                lat = lat,
                lng = lng,
                distanciaMetros = distancia,
            )
        }.sortedBy { it.distanciaMetros }
    }

    private fun distanciaMetros(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLng / 2) * sin(dLng / 2)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        // Truncates toward zero, so distances are whole metres rounded down.
        return (r * c).toInt()
    }
}

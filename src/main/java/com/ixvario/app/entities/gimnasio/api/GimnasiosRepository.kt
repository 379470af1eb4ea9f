/*
 * Finds gyms near a user location by trying sources in turn: an Overpass query, then a Nominatim
 * text search limited to a bounding box, and finally a demo catalogue. The whole search runs on
 * the IO dispatcher under one 25-second timeout. Both online paths turn raw places into
 * GimnasioCercano with a haversine distance, keeping only places tagged for fitness that have a
 * usable name. ordenar then removes duplicates, filters by radius, sorts by distance and caps the
 * list. A timeout, or empty results from both online sources, yields the demo result.
 */
package com.ixvario.app.entities.gimnasio.api

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano
import com.ixvario.app.entities.gimnasio.model.OrigenBusquedaGimnasios
import com.ixvario.app.entities.gimnasio.model.ResultadoBusquedaGimnasios
import com.ixvario.app.entities.gimnasio.model.UbicacionUsuario
import com.ixvario.app.shared.api.NominatimClient
import com.ixvario.app.shared.api.NominatimPlace
import com.ixvario.app.shared.api.OverpassApiService
import com.ixvario.app.shared.api.OverpassClient
import com.ixvario.app.shared.api.OverpassElement

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Busca gimnasios: OpenStreetMap → Nominatim → catálogo de demostración.
 */
class GimnasiosRepository {

    suspend fun buscarCercanos(
        ubicacion: UbicacionUsuario,
        radioMetros: Int = 5000
    ): ResultadoBusquedaGimnasios = withContext(Dispatchers.IO) {
        // One timeout covers both network stages together. If it expires, withTimeoutOrNull
        // returns null and the elvis below supplies the demo result, so a slow Overpass stage can
        // leave no time for Nominatim.
        withTimeoutOrNull(25_000L) {
            // return@withTimeoutOrNull leaves the block with the first non-empty source; an empty
            // list falls through to the next stage.
            buscarOverpass(ubicacion, radioMetros)
                .takeIf { it.isNotEmpty() }
                ?.let { return@withTimeoutOrNull ResultadoBusquedaGimnasios(
                    ordenar(it, ubicacion, radioMetros),
                    OrigenBusquedaGimnasios.OPENSTREETMAP
                ) }

            buscarNominatim(ubicacion, radioMetros)
                .takeIf { it.isNotEmpty() }
                ?.let { return@withTimeoutOrNull ResultadoBusquedaGimnasios(
                    ordenar(it, ubicacion, radioMetros),
                    OrigenBusquedaGimnasios.NOMINATIM
                ) }

            ResultadoBusquedaGimnasios(
                GimnasiosDemo.cercanos(ubicacion),
                OrigenBusquedaGimnasios.DEMO
            )
        } ?: ResultadoBusquedaGimnasios(
            GimnasiosDemo.cercanos(ubicacion),
            OrigenBusquedaGimnasios.DEMO
        )
    }

    private suspend fun buscarOverpass(
        ubicacion: UbicacionUsuario,
        radioMetros: Int
    ): List<GimnasioCercano> {
        val query = """
            [out:json][timeout:20];
            (
              nwr["leisure"="fitness_centre"](around:$radioMetros,${ubicacion.lat},${ubicacion.lng});
              nwr["amenity"="gym"](around:$radioMetros,${ubicacion.lat},${ubicacion.lng});
              nwr["amenity"="fitness_centre"](around:$radioMetros,${ubicacion.lat},${ubicacion.lng});
            );
            out center 60;
        """.trimIndent()

        val gimnasios = mutableListOf<GimnasioCercano>()
        // Instances are queried in order and their results accumulated, stopping once 25 or more
        // are gathered. A first instance returning 30 places skips the rest, while a failing
        // instance adds nothing and the loop moves on.
        for (api in OverpassClient.instancias) {
            val lote = consultarOverpass(api, query, ubicacion)
            gimnasios.addAll(lote)
            if (gimnasios.size >= 25) break
        }
        // The same place returned by several instances has identical name and coordinates, so this
        // key collapses it. Same-named places at different coordinates stay.
        return gimnasios.distinctBy { "${it.nombre}-${it.lat}-${it.lng}" }
    }

    private suspend fun consultarOverpass(
        api: OverpassApiService,
        query: String,
        ubicacion: UbicacionUsuario
    ): List<GimnasioCercano> = try {
        val respuesta = api.consultar(query)
        // A non-blank remark discards the whole response, even if it also carries elements.
        if (!respuesta.remark.isNullOrBlank()) emptyList()
        else respuesta.elements.mapNotNull { aGimnasio(it, ubicacion) }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the timeout and caller cancellation still end the search;
        // the generic catch below would otherwise swallow it.
        throw e
    } catch (_: Exception) {
        emptyList()
    }

    private suspend fun buscarNominatim(
        ubicacion: UbicacionUsuario,
        radioMetros: Int
    ): List<GimnasioCercano> {
        // Aproximación de metros a grados (~111 km por grado)
        val deltaGrados = radioMetros / 111_000.0
        // Un grado de longitud mide cos(lat) veces menos, así que la caja se ensancha para cubrir el radio.
        val deltaLng = deltaGrados / cos(Math.toRadians(ubicacion.lat))
        return try {
            // The order is west, north, east, south. At lat 40, lng -3 this gives "-3.058...,
            // 40.045..." style corners around the point.
            val viewbox =
                "${ubicacion.lng - deltaLng},${ubicacion.lat + deltaGrados}," +
                        "${ubicacion.lng + deltaLng},${ubicacion.lat - deltaGrados}"
            // The box corners lie farther out than the radius: with 5000 m, a corner is about 7071
            // m away. aGimnasioNominatim therefore checks the real distance.
            NominatimClient.api.buscar(
                consulta = "gimnasio gym fitness",
                lat = ubicacion.lat,
                lon = ubicacion.lng,
                viewbox = viewbox
            ).mapNotNull { aGimnasioNominatim(it, ubicacion, radioMetros) }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            emptyList()
        }
    }

    private fun aGimnasio(
        elemento: OverpassElement,
        usuario: UbicacionUsuario
    ): GimnasioCercano? {
        val tags = elemento.tags ?: return null
        if (!esLugarDeEntreno(tags)) return null

        // Nodes carry lat/lon directly, while ways and relations only have the centre requested by
        // "out center", hence the fallback.
        val lat = elemento.lat ?: elemento.center?.lat ?: return null
        val lng = elemento.lon ?: elemento.center?.lon ?: return null
        val nombre = nombreDesdeTags(tags) ?: return null
        // The element type is prefixed because OSM ids repeat across nodes, ways and relations.
        // Without an id, the name's hash is used instead.
        val id = "${elemento.type}-${elemento.id ?: nombre.hashCode()}"
        val distancia = distanciaMetros(usuario.lat, usuario.lng, lat, lng)

        return GimnasioCercano(
            id = id,
            nombre = nombre,
            lat = lat,
            lng = lng,
            distanciaMetros = distancia
        )
    }

    private fun aGimnasioNominatim(
        lugar: NominatimPlace,
        usuario: UbicacionUsuario,
        radioMetros: Int
    ): GimnasioCercano? {
        val lat = lugar.lat?.toDoubleOrNull() ?: return null
        val lng = lugar.lon?.toDoubleOrNull() ?: return null
        if (!esLugarNominatim(lugar)) return null
        val distancia = distanciaMetros(usuario.lat, usuario.lng, lat, lng)
        if (distancia > radioMetros) return null

        // Only the text before the first comma of the display name is kept as the name, e.g. "Gym
        // X, Some Street, Town" gives "Gym X".
        val nombre = lugar.displayName?.substringBefore(',')?.trim()
            ?: return null
        if (nombre.isBlank()) return null

        return GimnasioCercano(
            id = "nom-${lugar.placeId ?: nombre.hashCode()}",
            nombre = nombre,
            lat = lat,
            lng = lng,
            distanciaMetros = distancia
        )
    }

    private fun esLugarNominatim(lugar: NominatimPlace): Boolean {
        val texto = listOfNotNull(lugar.clase, lugar.type, lugar.displayName)
            .joinToString(" ")
            .lowercase()
        // The match is a lowercase substring test over class, type and display name joined
        // together, so any of the three mentioning these words is enough.
        return texto.contains("fitness") ||
                texto.contains("gym") ||
                texto.contains("gimnasio") ||
                texto.contains("sports_centre") ||
                lugar.clase == "leisure" && lugar.type?.contains("fitness") == true
    }

    private fun esLugarDeEntreno(tags: Map<String, String>): Boolean {
        val leisure = tags["leisure"]
        val amenity = tags["amenity"]
        // && binds tighter than ||, so a sports_centre counts only when sport is also fitness.
        return leisure == "fitness_centre" ||
                amenity == "gym" ||
                amenity == "fitness_centre" ||
                leisure == "sports_centre" && tags["sport"] == "fitness"
    }

    private fun nombreDesdeTags(tags: Map<String, String>): String? {
        val candidatos = listOf(
            tags["name"],
            tags["name:es"],
            tags["name:en"],
            tags["brand"],
            tags["operator"],
            tags["official_name"],
            tags["short_name"],
            tags["alt_name"],
            tags["loc_name"]
        )
        // Candidates are tried in listed order and the first trimmed, non-blank, non-generic one
        // wins. For example, name "Gym" with brand "X" yields "X"; if every candidate is missing
        // or generic, the result is null and the element is dropped.
        return candidatos.firstNotNullOfOrNull { nombre ->
            nombre?.trim()?.takeIf { it.isNotBlank() && !esNombreGenerico(it) }
        }
    }

    private fun esNombreGenerico(nombre: String): Boolean {
        val minusculas = nombre.lowercase()
        // The comparison is exact after lowercasing, so "Gym Centro" is not treated as generic.
        return minusculas == "gym" ||
                minusculas == "gimnasio" ||
                minusculas == "fitness" ||
                minusculas == "fitness centre" ||
                minusculas == "fitness center"
    }

    private fun ordenar(
        lista: List<GimnasioCercano>,
        @Suppress("unused") ubicacion: UbicacionUsuario,
        radioMetros: Int
    ): List<GimnasioCercano> {
        // Duplicates are removed before filtering and sorting, and take(40) runs after the sort so
        // the 40 closest remain. The radius filter applies to both sources, dropping Overpass
        // centres computed outside the radius.
        return lista
            .distinctBy { "${it.nombre}-${it.lat}-${it.lng}" }
            .filter { it.distanciaMetros <= radioMetros }
            .sortedBy { it.distanciaMetros }
            .take(40)
    }

    // Fórmula del haversine
    private fun distanciaMetros(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
        val radioTierra = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(dLng / 2).pow(2)
        // c is the central angle in radians; multiplying by the Earth radius gives metres, which
        // toInt truncates. A 0.01 degree latitude difference gives about 1111 m.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return (radioTierra * c).toInt()
    }

    fun formatearDistancia(metros: Int): String = when {
        // 999 gives "999 m" and 1500 gives "1.5 km". String.format uses the default locale, so the
        // decimal separator may be a comma.
        metros < 1000 -> "$metros m"
        else -> "${String.format("%.1f", metros / 1000.0)} km"
    }
}

/*
 * Immutable UI state for the map screen, with two derived getters: a gym list filtered by the
 * search text, and a location that falls back to a default when none is known.
 */
package com.ixvario.app.features.mapas.model

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano
import com.ixvario.app.entities.gimnasio.model.OrigenBusquedaGimnasios
import com.ixvario.app.entities.gimnasio.model.UbicacionUsuario

data class MapasUiState(
    val cargando: Boolean = false,
    val error: String? = null,
    val ubicacion: UbicacionUsuario? = null,
    val ubicacionGpsFallback: Boolean = false,
    val gimnasios: List<GimnasioCercano> = emptyList(),
    val gimnasioSeleccionado: GimnasioCercano? = null,
    val busqueda: String = "",
    val listaExpandida: Boolean = true,
    val permisoConcedido: Boolean = false,
    val origenGimnasios: OrigenBusquedaGimnasios? = null
) {
    // Filters by name (case-insensitive) and caps the result at 30 entries
    val gimnasiosFiltrados: List<GimnasioCercano>
        get() = if (busqueda.isBlank()) {
            // A blank or whitespace-only query skips filtering, but the 30-entry cap below still
            // applies to this branch.
            gimnasios
        } else {
            gimnasios.filter { it.nombre.contains(busqueda, ignoreCase = true) }
        }.take(30)

    /**
     * Never null: while ubicacion is null, callers get UbicacionUsuario.DEFAULT.
     */
    val ubicacionParaMapa: UbicacionUsuario
        get() = ubicacion ?: UbicacionUsuario.DEFAULT
}

/*
 * Holds process-wide in-memory state. The exercise catalog is loaded once and kept. The routine
 * list is stored together with summaries and thumbnails keyed by routine id and with a save
 * timestamp. Routine details are stored per id_rutina. rutinas() returns the stored list even
 * after the ten-minute window ends, so callers check rutinasEnCache first to decide whether to
 * reload.
 */
package com.ixvario.app.shared.lib.cache

import com.ixvario.app.entities.ejercicio.api.EjerciciosCatalogo
import com.ixvario.app.entities.session.model.Ejercicio
import com.ixvario.app.entities.session.model.Rutina
import com.ixvario.app.entities.session.model.RutinaDetalle

/**
 * Caché en memoria del catálogo de ejercicios, de la lista de rutinas (válida durante
 * 10 minutos) y de los detalles de rutina.
 */
object AppDatosCache {
    /**
     * 10 × 60 × 1000 = 600,000 ms.
     */
    private const val TTL_LISTAS_MS = 10 * 60 * 1000L

    private var rutinas: List<Rutina>? = null
    private var rutinasResumen: Map<Int, String> = emptyMap()
    private var rutinasMiniaturas: Map<Int, List<String>> = emptyMap()
    private var rutinasGuardadasEn = 0L

    private var catalogoEjercicios: List<Ejercicio>? = null

    private val detalleRutinas = mutableMapOf<Int, RutinaDetalle>()

    fun catalogo(): List<Ejercicio> =
        catalogoEjercicios ?: EjerciciosCatalogo.todos().also { catalogoEjercicios = it }

    fun rutinasEnCache(): Boolean =
        rutinas != null && System.currentTimeMillis() - rutinasGuardadasEn < TTL_LISTAS_MS

    fun rutinas(): List<Rutina>? = rutinas
    fun resumenesRutinas(): Map<Int, String> = rutinasResumen
    fun miniaturasRutinas(): Map<Int, List<String>> = rutinasMiniaturas

    fun guardarRutinas(
        lista: List<Rutina>,
        resumenes: Map<Int, String>,
        miniaturas: Map<Int, List<String>>,
    ) {
        rutinas = lista
        rutinasResumen = resumenes
        rutinasMiniaturas = miniaturas
        rutinasGuardadasEn = System.currentTimeMillis()
    }

    fun invalidarListaRutinas() {
        rutinas = null
        rutinasResumen = emptyMap()
        rutinasMiniaturas = emptyMap()
        // Resetting the timestamp together with the list keeps rutinasEnCache false until the next
        // guardarRutinas.
        rutinasGuardadasEn = 0L
    }

    fun invalidarRutinas() {
        invalidarListaRutinas()
        // Details have no expiry of their own; they leave only here or through
        // quitarDetalleRutina.
        detalleRutinas.clear()
    }

    fun detalleRutina(id: Int): RutinaDetalle? = detalleRutinas[id]

    fun guardarDetalleRutina(detalle: RutinaDetalle) {
        // Saving a detail with an id already present replaces the earlier entry.
        detalleRutinas[detalle.id_rutina] = detalle
    }

    fun quitarDetalleRutina(id: Int) {
        detalleRutinas.remove(id)
    }

    fun limpiarSesion() {
        // All routine data is dropped, but the exercise catalog stays loaded.
        invalidarRutinas()
    }
}

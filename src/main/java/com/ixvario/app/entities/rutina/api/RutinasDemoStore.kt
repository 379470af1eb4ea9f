/*
 * Keeps workout routines in memory for the app's lifetime, holding a summary list and a separate
 * detail map keyed by the same routine id. Creating, renaming and deleting update both collections
 * so they stay in step. Exercise entries live only in the details and copy name, muscle group and
 * video from EjerciciosCatalogo when added or replaced. Nothing guards concurrent access, and both
 * id counters only ever grow.
 */
package com.ixvario.app.entities.rutina.api

import com.ixvario.app.entities.ejercicio.api.EjerciciosCatalogo
import com.ixvario.app.entities.session.model.AnadirEjercicioRequest
import com.ixvario.app.entities.session.model.Rutina
import com.ixvario.app.entities.session.model.RutinaDetalle
import com.ixvario.app.entities.session.model.RutinaEjercicio
import com.ixvario.app.entities.session.model.SeriePlanificada

/**
 * Almacén en memoria de rutinas.
 * Se pierde al cerrar la app.
 */
object RutinasDemoStore {
    /**
     * The first routine gets id 1; ids are never reused after borrar.
     */
    private var nextRutinaId = 1
    /**
     * One counter serves entries of every routine, so entry ids are unique across the whole store.
     */
    private var nextReId = 1
    private val rutinas = mutableListOf<Rutina>()
    private val detalles = mutableMapOf<Int, RutinaDetalle>()

    /**
     * Ids grow with each creation, so ids 1, 2, 3 come back as 3, 2, 1, newest first.
     */
    fun misRutinas(): List<Rutina> = rutinas.sortedByDescending { it.id_rutina }

    fun publicas(): List<Rutina> = emptyList()

    fun crear(nombre: String, descripcion: String?, publica: Boolean): Int {
        // Post-increment returns the current value, so the first call yields 1 and leaves the
        // counter at 2.
        val id = nextRutinaId++
        val r = Rutina(
            id_rutina = id,
            id_usuario = 1,
            nombre = nombre,
            descripcion = descripcion,
            publica = if (publica) 1 else 0,
            fecha_creacion = null,
            autor = null,
        )
        rutinas.add(r)
        // The detail is created together with the summary, so detalle(id) is non-null straight
        // after crear.
        detalles[id] = RutinaDetalle(
            id_rutina = id,
            id_usuario = 1,
            nombre = nombre,
            descripcion = descripcion,
            publica = r.publica,
            fecha_creacion = null,
            ejercicios = emptyList(),
        )
        return id
    }

    fun detalle(id: Int): RutinaDetalle? = detalles[id]

    fun borrar(id: Int) {
        // An unknown id leaves both collections unchanged.
        rutinas.removeAll { it.id_rutina == id }
        detalles.remove(id)
    }

    fun renombrar(id: Int, nombre: String) {
        val idx = rutinas.indexOfFirst { it.id_rutina == id }
        if (idx >= 0) rutinas[idx] = rutinas[idx].copy(nombre = nombre)
        // Detail entries are immutable copies, so the map entry itself has to be replaced.
        detalles[id]?.let { detalles[id] = it.copy(nombre = nombre) }
    }

    fun anadirEjercicio(idRutina: Int, req: AnadirEjercicioRequest): Int {
        // If only the summary exists, an empty detail is rebuilt from it; an unknown routine
        // returns 0, meaning nothing was added.
        val det = detalles[idRutina] ?: run {
            val rutina = rutinas.find { it.id_rutina == idRutina } ?: return 0
            detalles[idRutina] = RutinaDetalle(
                id_rutina = rutina.id_rutina,
                id_usuario = rutina.id_usuario,
                nombre = rutina.nombre,
                descripcion = rutina.descripcion,
                publica = rutina.publica,
                fecha_creacion = rutina.fecha_creacion,
                ejercicios = emptyList(),
            )
            detalles[idRutina]!!
        }
        // An id missing from the catalog returns 0 before nextReId is consumed, though a detail
        // rebuilt above stays stored.
        val ej = EjerciciosCatalogo.porId(req.id_ejercicio) ?: return 0
        // Order is the 1-based position at insertion: with two entries already present, the new
        // one gets 3.
        val orden = det.ejercicios.size + 1
        val re = RutinaEjercicio(
            id_rutina_ejercicio = nextReId++,
            id_rutina = idRutina,
            id_ejercicio = req.id_ejercicio,
            dia = req.dia,
            orden = orden,
            series = req.series,
            repeticiones = req.repeticiones,
            descanso_segundos = req.descanso_segundos,
            peso_kg = req.peso_kg,
            series_plan = req.series_plan,
            nombre = ej.nombre,
            grupo_muscular = ej.grupo_muscular,
            video_url = ej.video_url,
        )
        // The list is appended by copying, and the new detail replaces the old one in the map.
        detalles[idRutina] = det.copy(ejercicios = det.ejercicios + re)
        return re.id_rutina_ejercicio
    }

    fun actualizarEjercicio(
        idRutina: Int,
        idRutinaEjercicio: Int,
        series: Int,
        repeticiones: Int,
        descanso: Int = 60,
        pesoKg: Double? = null,
        seriesPlan: List<SeriePlanificada>? = null,
    ) {
        val det = detalles[idRutina] ?: return
        // Only the matching entry changes; omitted arguments still overwrite it with 60 seconds of
        // rest and a null weight and plan.
        val ejercicios = det.ejercicios.map { re ->
            if (re.id_rutina_ejercicio == idRutinaEjercicio) {
                re.copy(
                    series = series,
                    repeticiones = repeticiones,
                    descanso_segundos = descanso,
                    peso_kg = pesoKg,
                    series_plan = seriesPlan,
                )
            } else {
                re
            }
        }
        detalles[idRutina] = det.copy(ejercicios = ejercicios)
    }

    fun quitarEjercicio(idRutina: Int, idRutinaEjercicio: Int) {
        // An unknown routine is ignored, as is an entry id that matches nothing.
        val det = detalles[idRutina] ?: return
        detalles[idRutina] = det.copy(
            ejercicios = det.ejercicios.filter { it.id_rutina_ejercicio != idRutinaEjercicio },
        )
    }

    fun reemplazarEjercicio(idRutina: Int, idRutinaEjercicio: Int, nuevoIdEjercicio: Int) {
        val det = detalles[idRutina] ?: return
        // The replacement must be in the catalog; series, reps, day and order of the entry are
        // kept.
        val ej = EjerciciosCatalogo.porId(nuevoIdEjercicio) ?: return
        val ejercicios = det.ejercicios.map { re ->
            if (re.id_rutina_ejercicio == idRutinaEjercicio) {
                re.copy(
                    id_ejercicio = nuevoIdEjercicio,
                    nombre = ej.nombre,
                    grupo_muscular = ej.grupo_muscular,
                    video_url = ej.video_url,
                )
            } else {
                re
            }
        }
        detalles[idRutina] = det.copy(ejercicios = ejercicios)
    }

    fun crearConEjercicios(nombre: String, ejercicios: List<AnadirEjercicioRequest>): Int {
        val id = crear(nombre, null, false)
        // Each request goes through anadirEjercicio, and its result is ignored, so exercises
        // missing from the catalog are skipped.
        ejercicios.forEach { anadirEjercicio(id, it) }
        return id
    }

    fun resumenesParaLista(): Pair<Map<Int, String>, Map<Int, List<String>>> {
        val resumenes = mutableMapOf<Int, String>()
        val miniaturas = mutableMapOf<Int, List<String>>()
        detalles.forEach { (id, det) ->
            resumenes[id] = det.ejercicios.mapNotNull { it.nombre }.joinToString(", ").ifBlank { "Sin ejercicios" }
            // Up to four non-null video URLs, in entry order, serve as thumbnails.
            miniaturas[id] = det.ejercicios.mapNotNull { it.video_url }.take(4)
        }
        return resumenes to miniaturas
    }
}

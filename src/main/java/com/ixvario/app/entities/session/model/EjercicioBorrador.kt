/*
 * Pairs a local id, idLocal, with id_ejercicio and holds series, repetitions, rest seconds,
 * optional weight, an optional list of SeriePlanificada entries and notes.
 */
package com.ixvario.app.entities.session.model

data class EjercicioBorrador(
    val idLocal: Int,
    val id_ejercicio: Int,
    val nombre: String,
    val grupo_muscular: String,
    val video_url: String?,
    val equipo: String?,
    val series: Int = 3,
    val repeticiones: Int = 0,
    val descanso_segundos: Int = 90,
    val peso_kg: Double? = null,
    val series_plan: List<SeriePlanificada>? = null,
    val notas: String = ""
)

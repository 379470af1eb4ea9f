package com.ixvario.app.entities.session.model

/**
 * Ejercicio dentro de una rutina.
 */
data class RutinaEjercicio(
    val id_rutina_ejercicio: Int,
    val id_rutina: Int,
    val id_ejercicio: Int,
    val dia: Int,
    val orden: Int,
    val series: Int,
    val repeticiones: Int,
    val descanso_segundos: Int,
    /** Peso en kg (puede ser null). */
    val peso_kg: Double? = null,
    /** Peso y repeticiones por serie (puede ser null). */
    val series_plan: List<SeriePlanificada>? = null,
    val nombre: String? = null,
    val grupo_muscular: String? = null,
    /** URL del vídeo del ejercicio (puede ser null). */
    val video_url: String? = null
)

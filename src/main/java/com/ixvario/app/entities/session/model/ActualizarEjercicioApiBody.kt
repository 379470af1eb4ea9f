package com.ixvario.app.entities.session.model

import com.google.gson.annotations.SerializedName

/**
 * Cuerpo JSON para actualizar un ejercicio de la rutina.
 * Opcionalmente `series_plan` define el detalle por serie.
 */
data class ActualizarEjercicioApiBody(
    val series: Int? = null,
    val repeticiones: Int? = null,
    @SerializedName("descanso_segundos") val descanso_segundos: Int? = null,
    val peso_kg: Double? = null,
    @SerializedName("series_plan") val series_plan: List<SeriePlanificada>? = null
)

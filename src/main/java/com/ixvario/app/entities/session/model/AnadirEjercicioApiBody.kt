package com.ixvario.app.entities.session.model

import com.google.gson.annotations.SerializedName

/** Cuerpo para añadir un ejercicio a la rutina. Alineado con [AnadirEjercicioRequest]. */
data class AnadirEjercicioApiBody(
    val id_ejercicio: Int,
    @SerializedName("dia_semana") val dia_semana: Int,
    val series: Int = 3,
    val repeticiones: Int = 8,
    val descanso_segundos: Int = 60,
    val peso_kg: Double? = null,
    @SerializedName("series_plan") val series_plan: List<SeriePlanificada>? = null
)

/*
 * Describes adding an exercise to a routine: dia serializes as dia_semana, and repeticiones
 * defaults to zero.
 */
package com.ixvario.app.entities.session.model

import com.google.gson.annotations.SerializedName

data class AnadirEjercicioRequest(
    val id_ejercicio: Int,
    @SerializedName("dia_semana") val dia: Int,
    val series: Int = 3,
    val repeticiones: Int = 0,
    val descanso_segundos: Int = 60,
    val peso_kg: Double? = null,
    val series_plan: List<SeriePlanificada>? = null
)

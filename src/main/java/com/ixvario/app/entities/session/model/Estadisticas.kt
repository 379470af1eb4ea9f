/*
 * Holds aggregate totals of workouts and series; the average lifted weight in kilograms may be
 * null.
 */
package com.ixvario.app.entities.session.model

data class Estadisticas(
    val total_entrenamientos: Int,
    val total_series: Int,
    val peso_medio_levantado_kg: Double?,
)

/*
 * Immutable summary of one workout entry: the Rutina id and name, an epoch-millisecond date, a
 * duration in seconds, a set count, a tonnage and EjercicioRegistroResumen items.
 */
package com.ixvario.app.entities.session.model

data class RegistroEntrenamientoInicio(
    val id: Int,
    val idRutina: Int,
    val nombreRutina: String,
    val fechaEpochMs: Long,
    val duracionSegundos: Long,
    val seriesTotales: Int,
    val tonelajeKg: Double,
    val ejercicios: List<EjercicioRegistroResumen>
)

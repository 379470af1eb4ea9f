package com.ixvario.app.entities.session.model

/**
 * Una serie planificada dentro de un ejercicio de la rutina.
 */
data class SeriePlanificada(
    val kg: Double? = null,
    val repeticiones: Int = 0
)

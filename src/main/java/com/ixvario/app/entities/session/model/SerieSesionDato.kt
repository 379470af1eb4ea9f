package com.ixvario.app.entities.session.model

/**
 * Datos de una serie de la sesión.
 */
data class SerieSesionDato(
    val numero: Int,
    val kg: Double,
    val reps: Int,
    val completada: Boolean
)

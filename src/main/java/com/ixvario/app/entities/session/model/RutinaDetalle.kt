package com.ixvario.app.entities.session.model

/**
 * Rutina con sus ejercicios.
 */
data class RutinaDetalle(
    val id_rutina: Int,
    val id_usuario: Int,
    val nombre: String,
    val descripcion: String?,
    val publica: Int,
    val fecha_creacion: String?,
    val ejercicios: List<RutinaEjercicio>
)

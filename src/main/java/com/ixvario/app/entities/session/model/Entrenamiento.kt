/*
 * Holds one workout record; id_rutina, fecha_fin and notas may be null, and nombre_rutina defaults
 * to null.
 */
package com.ixvario.app.entities.session.model

data class Entrenamiento(
    val id_entrenamiento: Int,
    val id_usuario: Int,
    val id_rutina: Int?,
    val fecha_inicio: String,
    val fecha_fin: String?,
    val notas: String?,
    val nombre_rutina: String? = null,
)

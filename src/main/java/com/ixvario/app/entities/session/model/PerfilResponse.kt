/*
 * Immutable holder for one profile; all fields except id_usuario, nombre and email may be null.
 */
package com.ixvario.app.entities.session.model

data class PerfilResponse(
    val id_usuario: Int,
    val nombre: String,
    val email: String,
    val altura_cm: Int?,
    val peso_kg: Double?,
    val objetivo: String?,
    val nivel: String?,
    val rol: String?,
    val fecha_alta: String?
)

/*
 * Holds one Rutina; publica is typed Int, not Boolean, and autor defaults to null when omitted.
 */
package com.ixvario.app.entities.session.model

data class Rutina(
    val id_rutina: Int,
    val id_usuario: Int,
    val nombre: String,
    val descripcion: String?,
    val publica: Int,
    val fecha_creacion: String?,
    val autor: String? = null
)

/*
 * Every id field is nullable and defaults to null, so a response can fill any subset of them.
 */
package com.ixvario.app.entities.session.model

data class IdResponse(
    val id_rutina: Int? = null,
    val id_entrenamiento: Int? = null,
    val id_registro: Int? = null,
    val id_rutina_ejercicio: Int? = null,
    val id_seguimiento: Int? = null,
)

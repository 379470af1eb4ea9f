/*
 * Gson reads and writes nombreRutina under the key nombre_rutina; descripcion defaults to null and
 * publica to false.
 */
package com.ixvario.app.entities.session.model

import com.google.gson.annotations.SerializedName

data class CrearRutinaRequest(
    @SerializedName("nombre_rutina") val nombreRutina: String,
    val descripcion: String? = null,
    val publica: Boolean = false
)

/*
 * Turns a routine as received from the API (Gson JSON field names) into the app's Rutina and
 * RutinaDetalle models. The string routine id becomes an integer through RutinaIdRegistry, which
 * keeps the pair so the original string can be recovered. toDetalle builds on toRutina and passes
 * that integer and each exercise's position on to RutinaEjercicioApi.toModel.
 */
package com.ixvario.app.entities.rutina.model

import com.google.gson.annotations.SerializedName
import com.ixvario.app.entities.session.model.Rutina
import com.ixvario.app.entities.session.model.RutinaDetalle

data class RutinaApi(
    @SerializedName("id_rutina") val idRutina: String,
    @SerializedName("id_usuario") val idUsuario: String? = null,
    @SerializedName("nombre_rutina") val nombreRutina: String? = null,
    @SerializedName("descripcion") val descripcion: String? = null,
    @SerializedName("activa") val activa: Boolean? = true,
    @SerializedName("fecha_creacion") val fechaCreacion: String? = null,
    @SerializedName("ejercicios") val ejercicios: List<RutinaEjercicioApi>? = null
) {
    fun toRutina(): Rutina {
        val idEnClase = RutinaIdRegistry.registrar(idRutina)
        return Rutina(
            id_rutina = idEnClase,
            id_usuario = idUsuario?.toIntOrNull() ?: 0,
            nombre = nombreRutina.orEmpty(),
            descripcion = descripcion,
            publica = 0,
            fecha_creacion = fechaCreacion,
            autor = null
        )
    }

    fun toDetalle(): RutinaDetalle {
        val rutina = toRutina()
        return RutinaDetalle(
            id_rutina = rutina.id_rutina,
            id_usuario = rutina.id_usuario,
            nombre = rutina.nombre,
            descripcion = rutina.descripcion,
            publica = rutina.publica,
            fecha_creacion = rutina.fecha_creacion,
            ejercicios = ejercicios.orEmpty().mapIndexed { i, ej ->
                ej.toModel(rutina.id_rutina, i + 1)
            }
        )
    }
}

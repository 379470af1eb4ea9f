/*
 * Converts one exercise entry of an API routine into a RutinaEjercicio, filling gaps from other
 * sources. The id comes from RutinaIdRegistry when present, otherwise from the position given by
 * RutinaApi.toDetalle. Name, muscle group and video fall back to EjerciciosCatalogo by exercise
 * id. Series, reps and weight fall back to the planned series, then to fixed defaults.
 */
package com.ixvario.app.entities.rutina.model

import com.google.gson.annotations.SerializedName
import com.ixvario.app.entities.ejercicio.api.EjerciciosCatalogo
import com.ixvario.app.entities.session.model.RutinaEjercicio
import com.ixvario.app.entities.session.model.SeriePlanificada

data class RutinaEjercicioApi(
    @SerializedName("id_rutina_ejercicio") val idRutinaEjercicio: String? = null,
    @SerializedName("id_ejercicio") val idEjercicio: Int? = null,
    @SerializedName("dia_semana") val diaSemana: Int? = null,
    @SerializedName("orden") val orden: Int? = null,
    @SerializedName("series") val series: Int? = null,
    @SerializedName("repeticiones") val repeticiones: Int? = null,
    @SerializedName("descanso_segundos") val descansoSegundos: Int? = null,
    @SerializedName("peso_kg") val pesoKg: Double? = null,
    @SerializedName("nombre") val nombre: String? = null,
    @SerializedName("grupo_muscular") val grupoMuscular: String? = null,
    @SerializedName("video_url") val videoUrl: String? = null,
    @SerializedName("series_plan") val seriesPlan: List<SeriePlanificada>? = null
) {
    fun toModel(idRutina: Int, ordenFallback: Int): RutinaEjercicio {
        val idEnClase = idRutinaEjercicio?.let { RutinaIdRegistry.registrarEjercicio(it) }
            ?: ordenFallback
        val catalogo = idEjercicio?.let { EjerciciosCatalogo.porId(it) }
        // An empty plan counts as absent, so it supplies no fallbacks and is stored as null.
        val plan = seriesPlan?.takeIf { it.isNotEmpty() }
        // Defaults are day 1, 3 series, 0 reps and 60 s rest. For example, with no series but a
        // 4-entry plan, this gives 4 series, with reps and kg taken from the first entry.
        return RutinaEjercicio(
            id_rutina_ejercicio = idEnClase,
            id_rutina = idRutina,
            id_ejercicio = idEjercicio ?: 0,
            dia = diaSemana ?: 1,
            orden = orden ?: ordenFallback,
            series = series ?: plan?.size ?: 3,
            repeticiones = repeticiones ?: plan?.firstOrNull()?.repeticiones ?: 0,
            descanso_segundos = descansoSegundos ?: 60,
            peso_kg = pesoKg ?: plan?.firstOrNull()?.kg,
            series_plan = plan,
            nombre = nombre ?: catalogo?.nombre,
            grupo_muscular = grupoMuscular ?: catalogo?.grupo_muscular,
            video_url = videoUrl ?: catalogo?.video_url
        )
    }
}

/*
 * Describes one exercise with a required name and muscle group; description, equipment, difficulty
 * and video URL may be null.
 */
package com.ixvario.app.entities.session.model

data class Ejercicio(
    val id_ejercicio: Int,
    val nombre: String,
    val descripcion: String?,
    val grupo_muscular: String,
    val equipo: String?,
    val dificultad: String?,
    val video_url: String?
)

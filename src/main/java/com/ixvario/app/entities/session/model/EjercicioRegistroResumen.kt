/*
 * Pairs an exercise name with an optional video URL.
 */
package com.ixvario.app.entities.session.model

data class EjercicioRegistroResumen(
    val nombre: String,
    val videoUrl: String?
)

/*
 * Pairs a fecha string with a peso_kg value; neither may be null.
 */
package com.ixvario.app.entities.session.model

data class RegistroPeso(
    val fecha: String,
    val peso_kg: Double
)

/*
 * Pairs a required peso_kg with an optional fecha that defaults to null.
 */
package com.ixvario.app.entities.session.model

data class RegistrarPesoRequest(
    val peso_kg: Double,
    val fecha: String? = null
)

/*
 * A nearby gym, with coordinates in degrees and its distance in whole metres.
 */
package com.ixvario.app.entities.gimnasio.model

data class GimnasioCercano(
    val id: String,
    val nombre: String,
    val lat: Double,
    val lng: Double,
    val distanciaMetros: Int,
)

/*
 * User position in decimal degrees, with DEFAULT as a fixed fallback coordinate.
 */
package com.ixvario.app.entities.gimnasio.model

data class UbicacionUsuario(val lat: Double, val lng: Double) {
    companion object {
        val DEFAULT = UbicacionUsuario(40.4168, -3.7038)
    }
}

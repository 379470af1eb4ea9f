/*
 * Pairs a list of found gyms with the source that produced them.
 */
package com.ixvario.app.entities.gimnasio.model

data class ResultadoBusquedaGimnasios(
    val gimnasios: List<GimnasioCercano>,
    val origen: OrigenBusquedaGimnasios,
)

/*
 * Names the source a gym search result came from.
 */
package com.ixvario.app.entities.gimnasio.model

enum class OrigenBusquedaGimnasios {
    OPENSTREETMAP,
    NOMINATIM,
    DEMO,
}

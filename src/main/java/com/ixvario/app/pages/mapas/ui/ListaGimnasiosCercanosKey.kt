/*
 * Builds a list key from a gym's id, latitude and longitude.
 */
package com.ixvario.app.pages.mapas.ui

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano

internal val ListaGimnasiosCercanosKey: (GimnasioCercano) -> String = {
    "${it.id}-${it.lat}-${it.lng}"
}

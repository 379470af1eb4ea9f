/*
 * Returns a no-argument callback that passes the given gym to onSeleccionar.
 */
package com.ixvario.app.pages.mapas.ui

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano

internal fun ListaGimnasiosCercanosSeleccionar(
    onSeleccionar: (GimnasioCercano) -> Unit,
    gimnasio: GimnasioCercano,
): () -> Unit {
    return { onSeleccionar(gimnasio) }
}

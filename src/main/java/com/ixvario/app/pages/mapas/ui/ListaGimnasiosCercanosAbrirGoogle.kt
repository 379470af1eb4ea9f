/*
 * Returns a no-argument callback that passes the given gym to onAbrirGoogle.
 */
package com.ixvario.app.pages.mapas.ui

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano

internal fun ListaGimnasiosCercanosAbrirGoogle(
    onAbrirGoogle: (GimnasioCercano) -> Unit,
    gimnasio: GimnasioCercano,
): () -> Unit {
    return { onAbrirGoogle(gimnasio) }
}

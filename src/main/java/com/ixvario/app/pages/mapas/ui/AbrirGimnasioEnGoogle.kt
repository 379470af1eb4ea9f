/*
 * Binds one gym to a callback, producing a no-argument action that hands that gym over.
 */
package com.ixvario.app.pages.mapas.ui

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano

private class AbrirGimnasioEnGoogle(
    private val onAbrirGoogle: (GimnasioCercano) -> Unit,
    private val gym: GimnasioCercano,
) : () -> Unit {
    override fun invoke() {
        onAbrirGoogle(gym)
    }
}

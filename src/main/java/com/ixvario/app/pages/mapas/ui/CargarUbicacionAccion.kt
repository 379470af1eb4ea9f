/*
 * Turns a call to the view model's cargarUbicacionYGimnasios into a reusable no-argument action.
 */
package com.ixvario.app.pages.mapas.ui

import com.ixvario.app.features.mapas.model.MapasViewModel

private class CargarUbicacionAccion(
    private val vm: MapasViewModel,
) : () -> Unit {
    override fun invoke() {
        vm.cargarUbicacionYGimnasios()
    }
}

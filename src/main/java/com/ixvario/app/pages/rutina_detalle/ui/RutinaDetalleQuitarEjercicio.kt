/*
 * Removes one exercise from a routine: invoking it asks the view model to drop entry idRe from
 * routine id, then clears confirmarBorrarId.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import androidx.compose.runtime.MutableState

import com.ixvario.app.features.entrenamiento.model.AppViewModel

internal class RutinaDetalleQuitarEjercicio(
    private val vm: AppViewModel,
    private val id: Int,
    private val idRe: Int,
    private val confirmarBorrarId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        vm.quitarEjercicioRutina(id, idRe)
        confirmarBorrarId.value = null
    }
}

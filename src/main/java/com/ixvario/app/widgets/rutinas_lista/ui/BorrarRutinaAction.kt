/*
 * Deletes the rutina with the stored id through the view model, then sets the shared
 * confirmarBorrar state back to null.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import androidx.compose.runtime.MutableState

import com.ixvario.app.features.entrenamiento.model.AppViewModel

internal class BorrarRutinaAction(
    private val vm: AppViewModel,
    private val id: Int,
    private val confirmarBorrar: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        vm.borrarRutina(id)
        confirmarBorrar.value = null
    }
}

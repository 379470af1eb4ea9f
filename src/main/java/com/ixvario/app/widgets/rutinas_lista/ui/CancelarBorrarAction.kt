/*
 * Cancels a pending deletion by resetting the shared confirmarBorrar state to null, without
 * calling the view model.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import androidx.compose.runtime.MutableState

internal class CancelarBorrarAction(
    private val confirmarBorrar: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        confirmarBorrar.value = null
    }
}

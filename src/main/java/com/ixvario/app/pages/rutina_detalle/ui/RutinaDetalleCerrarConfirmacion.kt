/*
 * Dismisses the delete confirmation by resetting the shared confirmarBorrarId state to null.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import androidx.compose.runtime.MutableState

internal class RutinaDetalleCerrarConfirmacion(
    private val confirmarBorrarId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        confirmarBorrarId.value = null
    }
}

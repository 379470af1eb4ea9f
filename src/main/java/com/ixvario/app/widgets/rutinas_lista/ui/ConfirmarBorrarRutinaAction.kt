/*
 * Closes the routine menu and records this routine's id in confirmarBorrar, marking it as the
 * routine awaiting delete confirmation.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import androidx.compose.runtime.MutableState

import com.ixvario.app.entities.session.model.Rutina

internal class ConfirmarBorrarRutinaAction(private val r: Rutina, private val menuAbierto: MutableState<Boolean>, private val confirmarBorrar: MutableState<Int?>) : (() -> Unit) {
    override fun invoke()
    {
        menuAbierto.value = false
        confirmarBorrar.value = r.id_rutina
    }
}

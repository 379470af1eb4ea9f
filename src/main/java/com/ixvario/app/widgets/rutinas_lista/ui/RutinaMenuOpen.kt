/*
 * Opens the routine menu by setting the shared menuAbierto flag to true.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import androidx.compose.runtime.MutableState

internal class RutinaMenuOpen(private val menuAbierto: MutableState<Boolean>) : (() -> Unit) {
    override fun invoke()
    {
        menuAbierto.value = true
    }
}

/*
 * Closes the routine menu by setting the shared menuAbierto flag to false.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import androidx.compose.runtime.MutableState

internal class RutinaMenuClose(private val menuAbierto: MutableState<Boolean>) : (() -> Unit) {
    override fun invoke()
    {
        menuAbierto.value = false
    }
}

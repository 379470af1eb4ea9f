/*
 * Callback object that switches the home screen to the RUTINAS section and updates both the enum
 * state and its stored name.
 */
package com.ixvario.app.pages.home.ui

import androidx.compose.runtime.MutableState

import com.ixvario.app.pages.home.model.SeccionPrincipal

internal class NavigateRutinas(private val seccion: MutableState<SeccionPrincipal>, private val seccionGuardada: MutableState<String>) : () -> Unit {
    override fun invoke() {
            seccion.value = SeccionPrincipal.RUTINAS
                                seccionGuardada.value = SeccionPrincipal.RUTINAS.name
        }
}

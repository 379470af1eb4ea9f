/*
 * Callback object that sets the shared profile-photo demo flag to true; repeated calls change
 * nothing.
 */
package com.ixvario.app.pages.home.ui

import androidx.compose.runtime.MutableState

internal class FotoPerfilDemoOn(private val fotoPerfilDemo: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
            fotoPerfilDemo.value = true
        }
}

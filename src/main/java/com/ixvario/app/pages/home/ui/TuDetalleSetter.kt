package com.ixvario.app.pages.home.ui

import androidx.compose.runtime.MutableState

/**
 * Setting true hides the Tu header in HomeTopBarContent.
 */
internal class TuDetalleSetter(private val tuDetalleAbierto: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(abierto: Boolean) {
                            tuDetalleAbierto.value = abierto
                        }
}

/*
 * A no-op click handler: invoking it changes no state.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

internal object RutinasListaContentEmpty : (() -> Unit) {
    override fun invoke()
    {
    }
}

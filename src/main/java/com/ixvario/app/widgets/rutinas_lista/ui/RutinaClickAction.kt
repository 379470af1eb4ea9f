/*
 * Handles a tap on a routine card: runs the caller's pre-navigation hook, asks the view model to
 * preload that routine's detail, then acts according to destino.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import androidx.navigation.NavController

import com.ixvario.app.entities.session.model.Rutina
import com.ixvario.app.features.entrenamiento.model.AppViewModel

internal class RutinaClickAction(private val onAntesDeNavegar: () -> Unit, private val vm: AppViewModel, private val r: Rutina, private val destino: RutinaListaDestino, private val nav: NavController, private val onRutinaSeleccionada: ((Int) -> Unit)?) : (() -> Unit) {
    override fun invoke()
    {
        onAntesDeNavegar.invoke()
        vm.precargarDetalleRutina(r.id_rutina)
        when (destino)
        {
            RutinaListaDestino.Gestion -> nav.navigate("rutina/${r.id_rutina}")
            // Registrar does not navigate; it hands the id to onRutinaSeleccionada, and nothing
            // happens if that callback is null.
            RutinaListaDestino.Registrar ->
                onRutinaSeleccionada?.invoke(r.id_rutina)

            else -> {}
        }
    }
}

/*
 * Edit menu action: closes the menu, runs the pre-navigation hook, preloads the routine detail,
 * then opens rutina/{id}, the same route a Gestion tap uses.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.ixvario.app.entities.session.model.Rutina
import com.ixvario.app.features.entrenamiento.model.AppViewModel

internal class RutinaEdit(private val onAntesDeNavegar: () -> Unit, private val vm: AppViewModel, private val r: Rutina, private val nav: NavController, private val menuAbierto: MutableState<Boolean>) : (() -> Unit) {
    override fun invoke()
    {
        menuAbierto.value = false
        onAntesDeNavegar.invoke()
        vm.precargarDetalleRutina(r.id_rutina)
        nav.navigate("rutina/${r.id_rutina}")
    }
}

/*
 * When invoked, hands the routine id and the exercise's id to the view model, then navigates to
 * that routine's catalog route.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import androidx.navigation.NavController
import com.ixvario.app.entities.session.model.RutinaEjercicio
import com.ixvario.app.features.entrenamiento.model.AppViewModel

class ReemplazarEjercicioAction(
  private val vm: AppViewModel,
  private val id: Int,
  private val re: RutinaEjercicio,
  private val nav: NavController
) : () -> Unit {
  override fun invoke() {
    // This call comes before navigation, so the view model already has both ids when the catalog
    // route is requested.
    vm.iniciarReemplazoEjercicio(id, re.id_rutina_ejercicio)
    nav.navigate("rutina/${id}/catalogo")
  }
}

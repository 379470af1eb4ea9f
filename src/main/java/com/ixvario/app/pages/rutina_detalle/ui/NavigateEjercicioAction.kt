/*
 * When invoked, navigates to a route built from the routine id and the exercise's id; routine 3
 * and exercise 7 give "rutina/3/ejercicio/7".
 */
package com.ixvario.app.pages.rutina_detalle.ui

import androidx.navigation.NavController
import com.ixvario.app.entities.session.model.RutinaEjercicio

class NavigateEjercicioAction(
  private val nav: NavController,
  private val id: Int,
  private val re: RutinaEjercicio
) : () -> Unit {
  override fun invoke() {
    nav.navigate("rutina/${id}/ejercicio/${re.id_rutina_ejercicio}")
  }
}

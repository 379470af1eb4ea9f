/*
 * When invoked, writes this exercise's id into the shared MutableState, replacing any id held
 * there before.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import androidx.compose.runtime.MutableState
import com.ixvario.app.entities.session.model.RutinaEjercicio

class ConfirmarBorrarAction(
  private val re: RutinaEjercicio,
  private val confirmarBorrarId: MutableState<Int?>
) : () -> Unit {
  override fun invoke() {
    confirmarBorrarId.value = re.id_rutina_ejercicio
  }
}

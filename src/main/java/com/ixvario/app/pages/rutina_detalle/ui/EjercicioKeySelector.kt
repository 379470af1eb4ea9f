/*
 * Maps a routine exercise to its id, so entries sharing an id give equal keys.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import com.ixvario.app.entities.session.model.RutinaEjercicio

object EjercicioKeySelector : (RutinaEjercicio) -> Any? {
  override fun invoke(ejercicio: RutinaEjercicio): Any? = ejercicio.id_rutina_ejercicio
}

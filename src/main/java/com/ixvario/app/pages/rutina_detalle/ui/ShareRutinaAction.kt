/*
 * Builds a plain-text summary of a routine and opens the system share chooser with it.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import android.content.Context
import android.content.Intent
import com.ixvario.app.entities.session.model.RutinaDetalle

class ShareRutinaAction(private val rutina: RutinaDetalle, private val context: Context) : () -> Unit {
  override fun invoke() {
    // Exercises whose name is null are dropped, so they leave no empty entries between the commas.
    val nombres = rutina.ejercicios.mapNotNull { it.nombre }
    val resumen = nombres.joinToString(", ")
    // With no named exercises the joined string is empty, so "Sin ejercicios" is shared instead.
    val ejerciciosResumen = if (resumen.isBlank()) "Sin ejercicios" else resumen
    val texto = buildString {
      append("Mira mi rutina en IxvaRio: ")
      append(rutina.nombre)
      append("\n")
      append(ejerciciosResumen)
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
      type = "text/plain"
      putExtra(Intent.EXTRA_TEXT, texto)
    }
    // A chooser asks for the target app each time instead of using a default handler.
    context.startActivity(Intent.createChooser(intent, "Compartir rutina"))
  }
}

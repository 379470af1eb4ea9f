/*
 * Share menu action: closes the menu first, then passes the routine's name and resumenRutina to
 * compartirRutina with the given context.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ixvario.app.entities.session.model.Rutina

internal class RutinaShare(private val context: Context, private val r: Rutina, private val resumenRutina: String, private val menuAbierto: MutableState<Boolean>) : (() -> Unit) {
    override fun invoke()
    {
        menuAbierto.value = false
        compartirRutina(context, r.nombre, resumenRutina)
    }
}

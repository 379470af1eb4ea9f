/*
 * Shows the expand or collapse arrow for the nearby-gyms list, in the map cyan tint.
 */
package com.ixvario.app.pages.mapas.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.ixvario.app.widgets.mapas.ui.MapasColores

// Icono de expandir/contraer lista.
@Composable
internal fun ListaGimnasiosCercanosIcono(
    expandida: Boolean,
) {
    val icono = if (expandida) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore
    // The accessibility text follows the icon, naming the action a tap would perform rather than
    // the current state.
    val descripcion = if (expandida) "Contraer lista" else "Expandir lista"
    Icon(
        imageVector = icono,
        contentDescription = descripcion,
        tint = MapasColores.cyan,
    )
}

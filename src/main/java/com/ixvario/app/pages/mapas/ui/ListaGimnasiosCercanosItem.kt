/*
 * Renders one stateless row for a nearby gym, taking the selection flag and both actions from the
 * caller. The distance text is produced by the GimnasiosRepository passed in, so its units and
 * rounding are decided there. The row's tap and the map button's tap go to separate callbacks.
 */
package com.ixvario.app.pages.mapas.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixvario.app.entities.gimnasio.api.GimnasiosRepository
import com.ixvario.app.entities.gimnasio.model.GimnasioCercano
import com.ixvario.app.widgets.mapas.ui.MapasColores

/**
 * Fila de un gimnasio cercano: nombre y distancia (un toque lo selecciona) y un botón para abrirlo
 * en Google Maps. La fila seleccionada va en negrita y en el cian fuerte.
 */
@Composable
internal fun ListaGimnasiosCercanosItem(
    g: GimnasioCercano,
    selected: Boolean,
    onSeleccionar: () -> Unit,
    onAbrirGoogle: () -> Unit,
    repo: GimnasiosRepository,
) {
    // The whole row is clickable, so the name, the distance and the gap between them all select;
    // the IconButton handles its own taps, so the pin runs only onAbrirGoogle.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSeleccionar),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Weight 1f gives the text only the width left after the button, so a long name cannot
        // push the pin off the row.
        Column(modifier = Modifier.weight(1f)) {
            // One line with an ellipsis keeps every row the same height whatever the gym's name.
            Text(
                g.nombre,
                color = if (selected) MapasColores.cyan else MapasColores.cyanSoft,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // distanciaMetros is formatted by the repository, not here.
            Text(
                repo.formatearDistancia(g.distanciaMetros),
                color = MapasColores.textoSuave,
                style = MaterialTheme.typography.labelSmall
            )
        }
        IconButton(onClick = onAbrirGoogle) {
            // The pin stays in the strong cyan whether or not the row is selected.
            Icon(
                imageVector = Icons.Filled.LocationOn,
                contentDescription = null,
                tint = MapasColores.cyan
            )
        }
    }
}

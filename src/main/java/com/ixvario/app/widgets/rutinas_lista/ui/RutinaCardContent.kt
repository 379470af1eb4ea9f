/*
 * Lays out one routine card row: a 56dp collage built from the thumbnail strings, beside a column
 * holding the routine's name and its summary text.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixvario.app.entities.session.model.Rutina
import com.ixvario.app.shared.ui.components.EjercicioCollage
import com.ixvario.app.shared.ui.theme.textoSuave

internal class RutinaCardContent(private val thumbs: List<String>, private val r: Rutina, private val resumenRutina: String) {
    @Composable
    fun Content(scope: ColumnScope)
    {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp))
        {
            EjercicioCollage(thumbs, Modifier.size(56.dp))
            // weight(1f) gives the text column all width left after the 56dp collage and the 12dp
            // gap; on a 300dp row that is 300 − 56 − 12 = 232dp, so long text stays beside the
            // collage instead of pushing it out.
            Column(Modifier.weight(1f))
            {
                Text(
                    text = r.nombre,
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.titleMedium
                )
                // The summary is capped at two lines and ends in an ellipsis when longer, so a
                // long summary cannot stretch the card.
                Text(
                    text = resumenRutina,
                    color = textoSuave,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/*
 * Draws one exercise of a routine as a row: the media from video_url clipped to a circle, a
 * metrics line above the name, and edit and delete buttons. The view model, routine id and
 * navigation controller only reach the edit action, while the delete action receives the caller's
 * confirmarBorrarId state. As a ColumnScope extension, it is placed inside a Column supplied by
 * the caller.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ixvario.app.entities.session.model.RutinaEjercicio
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.lib.formatearMetricasEjercicio
import com.ixvario.app.shared.ui.components.EjercicioGif
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

/**
 * Every displayed value comes from ejercicio, and id is only forwarded to the edit action.
 */
@Composable
internal fun ColumnScope.RutinaEjercicioFila(
    ejercicio: RutinaEjercicio,
    model: AppViewModel,
    id: Int,
    nav: NavController,
    confirmarBorrarId: MutableState<Int?>
) {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Crop fills the 52 dp box before the circle clip, so non-square media is cut rather than
        // letterboxed.
        EjercicioGif(
            ejercicio.video_url,
            Modifier.size(52.dp).clip(CircleShape),
            ContentScale.Crop
        )
        // Weight 1 gives the text column all width left after the image and both buttons, which
        // pushes the buttons to the row's end.
        Column(Modifier.weight(1f)) {
            Text(
                formatearMetricasEjercicio(ejercicio.series, ejercicio.repeticiones, ejercicio.peso_kg, ejercicio.series_plan, ejercicio.id_ejercicio),
                color = textoSuave, style = MaterialTheme.typography.labelMedium
            )
            // Falls back to the literal label when the exercise has no name.
            Text(
                ejercicio.nombre ?: "Ejercicio", color = textoClaro,
                fontWeight = FontWeight.Medium, style = MaterialTheme.typography.titleSmall
            )
        }
        // The action objects are built during composition and serve as the click handlers.
        IconButton(onClick = ReemplazarEjercicioAction(model, id, ejercicio, nav)) {
            Icon(Icons.Filled.Edit, contentDescription = null)
        }
        // Nothing is deleted here; the action gets the caller's confirmarBorrarId state, which the
        // row never reads.
        IconButton(onClick = ConfirmarBorrarAction(ejercicio, confirmarBorrarId)) {
            Icon(Icons.Filled.Delete, contentDescription = null)
        }
    }
}

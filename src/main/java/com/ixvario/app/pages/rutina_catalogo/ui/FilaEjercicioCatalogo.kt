/*
 * Draws one tappable catalogue row for an exercise, with a round animated thumbnail, its name and
 * muscle group, and an info button. Selection state lives with the caller, which passes
 * `seleccionado` in and gets taps back through `onSeleccionar`. The info button reports through
 * `onInfo`.
 */
package com.ixvario.app.pages.rutina_catalogo.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixvario.app.entities.session.model.Ejercicio
import com.ixvario.app.shared.ui.components.EjercicioGif
import com.ixvario.app.shared.ui.theme.acentoInteractivo
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

@Composable
fun FilaEjercicioCatalogo(
    ejercicio: Ejercicio,
    seleccionado: Boolean,
    onSeleccionar: () -> Unit,
    onInfo: () -> Unit,
) {
    // Clipping comes before the border and `clickable`, so the ripple and the selection outline
    // follow the 4dp rounded corners. Padding comes after `clickable`, so the padded area also
    // counts as part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .then(if (seleccionado) Modifier.border(2.dp, acentoInteractivo, RoundedCornerShape(4.dp)) else Modifier)
            .clickable(onClick = onSeleccionar)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The thumbnail is fixed at 52dp and cropped to a circle, so media that isn't square still
        // fills it without distortion.
        EjercicioGif(
            assetPath = ejercicio.video_url,
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        // `weight(1f)` gives the text whatever width the thumbnail and the button leave. Long
        // names then truncate with an ellipsis instead of pushing the info button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(ejercicio.nombre, color = textoClaro, style = MaterialTheme.typography.bodyLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Only the first character is upper-cased, so "pecho" becomes "Pecho", and an empty
            // group stays empty.
            Text(
                ejercicio.grupo_muscular.replaceFirstChar { it.uppercase() },
                color = textoSuave,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The button handles its own tap, so pressing it calls `onInfo` rather than selecting the
        // row.
        IconButton(onClick = onInfo) {
            Icon(Icons.Default.Info, contentDescription = "Info ejercicio", tint = acentoInteractivo)
        }
    }
}

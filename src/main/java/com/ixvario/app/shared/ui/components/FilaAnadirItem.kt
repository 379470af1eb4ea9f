/*
 * Draws a full-width row with a plus icon and an accent label, outlined by a 12dp rounded border,
 * where a tap anywhere calls onClick. The caller's modifier is applied before the row's own, so
 * any padding it carries sits outside the border and the tappable area.
 */
package com.ixvario.app.shared.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvario.app.shared.ui.theme.acentoInteractivo
import com.ixvario.app.shared.ui.theme.bordePlano

/** Fila "+ texto" al final de una lista para añadir un elemento. */
@Composable
fun FilaAnadirItem(texto: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // One shape is shared by clip and border so the ripple and the outline follow the same
    // corners.
    val forma = RoundedCornerShape(12.dp)
    // Padding comes after clickable, so the 16dp inner margin is still tappable.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(forma)
            .border(1.dp, bordePlano, forma)
            .clickable(onClick = onClick)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon carries no description because the text beside it labels the row.
        Icon(Icons.Filled.Add, contentDescription = null, tint = acentoInteractivo)
        Text(texto, color = acentoInteractivo, fontWeight = FontWeight.SemiBold)
    }
}

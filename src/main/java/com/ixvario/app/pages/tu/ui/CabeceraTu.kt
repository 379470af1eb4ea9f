/*
 * Draws a flat, full-width bar: a square avatar, a title that fills the free width, then edit and
 * menu buttons at the end. Two controls, the avatar and the pencil, both call onEditar, while
 * onMenu is reached only from the menu button. fotoPersonalizada only decides what the avatar
 * shows. Nothing is remembered here, so the bar looks the same on every recomposition with the
 * same arguments.
 */
package com.ixvario.app.pages.tu.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixvario.app.shared.ui.theme.IxvaRioAvatarCuadrado
import com.ixvario.app.shared.ui.theme.navyDeep
import com.ixvario.app.shared.ui.theme.textoClaro

/**
 * Cabecera de la sección Tu: foto de perfil, título y las acciones de editar y de menú.
 * Sin estado: cada toque solo se reenvía a los callbacks del llamador.
 */
@Composable
fun CabeceraTu(
    fotoPersonalizada: Boolean,
    onMenu: () -> Unit,
    onEditar: () -> Unit
) {
    // Zero tonal and shadow elevation keep the bar painted in plain navyDeep with no shadow
    // beneath.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = navyDeep,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        // The row's padding sits inside the Surface, so the navy background still spans the full
        // width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Tapping the avatar opens editing, the same action as the pencil button.
            IxvaRioAvatarCuadrado(
                usarFotoPersonalizada = fotoPersonalizada,
                size = 36.dp,
                onClick = onEditar
            )
            Spacer(Modifier.width(12.dp))
            // Weight 1f lets the title absorb the free space, which pushes both buttons to the end
            // edge even with Arrangement.Start.
            Text(
                text = "Tu",
                color = textoClaro,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onEditar) {
                // The pencil is drawn at 22dp against 24dp for the menu icon.
                Icon(Icons.Filled.Edit, contentDescription = "Editar", tint = textoClaro, modifier = Modifier.size(22.dp))
            }
            IconButton(onClick = onMenu) {
                Icon(Icons.Filled.Menu, contentDescription = "Menu", tint = textoClaro, modifier = Modifier.size(24.dp))
            }
        }
    }
}

/*
 * Draws the home screen's top bar as a full-width strip in the navyDeep colour. A square avatar
 * and a search button sit on the left, and a chat button is pushed to the right edge. Each control
 * only forwards its tap to one of the three callbacks, and the composable keeps no state.
 */
package com.ixvario.app.widgets.home_cabecera.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvario.app.shared.ui.theme.IxvaRioAvatarCuadrado
import com.ixvario.app.shared.ui.theme.navyDeep

@Composable
fun HomeCabeceraInicio(
    fotoPersonalizada: Boolean,
    onPerfil: () -> Unit,
    onBuscar: () -> Unit,
    onChat: () -> Unit
) {
    // Zero tonal and shadow elevation keep the bar flat, so navyDeep is shown without a tint or a
    // shadow.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = navyDeep,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The fotoPersonalizada flag is passed straight through to choose the avatar image;
            // tapping the avatar calls onPerfil.
            IxvaRioAvatarCuadrado(
                usarFotoPersonalizada = fotoPersonalizada,
                size = 36.dp,
                onClick = onPerfil
            )

            IconButton(onClick = onBuscar) {
                // These contentDescription strings are what accessibility services read, since the
                // buttons have no visible text.
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = "Buscar"
                )
            }

            // The weighted spacer takes all width left in the Row. Because the arrangement is
            // Start, removing it would place the chat button right after search instead of at the
            // far edge.
            Spacer(Modifier.weight(1f))

            IconButton(onClick = onChat) {
                Icon(
                    imageVector = Icons.Filled.Email,
                    contentDescription = "Chat"
                )
            }
        }
    }
}

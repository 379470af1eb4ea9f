/*
 * Draws the home screen's bottom navigation bar with one entry per main section, in the fixed
 * order below, and highlights the entry whose section equals the one passed in. It keeps no
 * selection state: a tap only reports that entry's section through onSeleccion, so the caller must
 * store it and pass it back as seccion for the highlight to move.
 */
package com.ixvario.app.widgets.home_barra.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircleFilled
import androidx.compose.runtime.Composable

import com.ixvario.app.pages.home.model.ItemBarra
import com.ixvario.app.pages.home.model.SeccionPrincipal
import com.ixvario.app.shared.ui.theme.IxvaRioBarraNavegacion
import com.ixvario.app.shared.ui.theme.IxvaRioIconoBarra

@Composable
fun HomeBarraInferior(
    seccion: SeccionPrincipal,
    onSeleccion: (SeccionPrincipal) -> Unit
) {
    // Rebuilt on each recomposition; list order is the on-screen order, and each label comes from
    // the section's titulo.
    val items = listOf(
        ItemBarra(SeccionPrincipal.INICIO,   Icons.Filled.Home),
        ItemBarra(SeccionPrincipal.MAPAS,    Icons.Filled.Map),
        ItemBarra(SeccionPrincipal.REGISTRAR,Icons.Filled.PlayCircleFilled),
        ItemBarra(SeccionPrincipal.RUTINAS,  Icons.Filled.FitnessCenter),
        ItemBarra(SeccionPrincipal.GRUPOS,   Icons.Filled.Groups),
        ItemBarra(SeccionPrincipal.TU,       Icons.Filled.Person),
    )
    IxvaRioBarraNavegacion {
        // Selection is a plain equality check, so a seccion matching none of these six entries
        // leaves nothing highlighted.
        items.forEach { item ->
            IxvaRioIconoBarra(
                label = item.seccion.titulo,
                selected = seccion == item.seccion,
                onClick = { onSeleccion(item.seccion) },
                icon = item.icono
            )
        }
    }
}

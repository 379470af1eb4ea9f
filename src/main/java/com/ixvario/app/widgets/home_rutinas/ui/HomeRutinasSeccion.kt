/*
 * Builds the routines tab as a header row with a progress shortcut, followed by the shared routine
 * list in management mode. Loading, thumbnails, deleting, sharing and creating all happen inside
 * RutinasListaContent, which gets the view model and navigation controller unchanged.
 */
package com.ixvario.app.widgets.home_rutinas.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.theme.IxvaRioTitulo
import com.ixvario.app.widgets.rutinas_lista.ui.RutinaListaDestino
import com.ixvario.app.widgets.rutinas_lista.ui.RutinasListaContent

// ───── Sección Rutinas ─────
// Lista de gestión: abrir, editar, borrar, compartir y crear rutinas. [onVerProgreso] lleva al
// progreso de la sección Tu.
@Composable
fun HomeRutinasSeccion(nav: NavController, appVm: AppViewModel, onVerProgreso: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title take the leftover width, which pushes the progress button
            // to the right edge.
            IxvaRioTitulo("Rutinas", subtitulo = "Tus entrenamientos guardados", modifier = Modifier.weight(1f))
            TextButton(onClick = onVerProgreso) { Text("Ver progreso") }
        }
        // The defaults leave mostrarAnadir true and set no selection id or callback, so the "Nueva
        // rutina" row is shown and no row is highlighted.
        RutinasListaContent(
            vm = appVm,
            nav = nav,
            destino = RutinaListaDestino.Gestion,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

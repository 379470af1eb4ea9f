/*
 * Shows the detail page for one exercise, chosen by its id, inside the app scaffold, where the
 * back action pops the navigation stack. On first composition it asks the shared view model to
 * load exercises. It then observes the exercise list and picks the entry whose id_ejercicio
 * matches. A centered progress indicator shows until that entry exists. After that, a spaced
 * column shows the exercise's GIF, name, muscle group, equipment, difficulty and description.
 */
package com.ixvario.app.pages.ejercicio_detalle.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ixvario.app.entities.session.model.Ejercicio
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.components.EjercicioGif
import com.ixvario.app.shared.ui.theme.bordePlano
import com.ixvario.app.shared.ui.theme.textoSuave
import com.ixvario.app.shared.ui.theme.IxvaRioScaffold

@Composable
fun EjercicioDetalleScreen(id: Int, vm: AppViewModel, nav: NavController) {
    // Keyed on Unit, so the load is requested once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { vm.cargarEjercicios() }
    val ejercicios by vm.ejercicios.collectAsState()
    // Recomputed on every new list emission; with duplicate ids the first match wins, and an empty
    // list gives null.
    val item: Ejercicio? = ejercicios.firstOrNull { it.id_ejercicio == id }
    val titulo = item?.nombre ?: "Ejercicio"

    IxvaRioScaffold(
        titulo = titulo,
        onBack = { nav.popBackStack() }
    ) { pad ->
        if (item == null) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = textoSuave)
            }
        } else {
            Column(
                Modifier.padding(pad).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The video_url field is passed as the asset path for the GIF.
                EjercicioGif(
                    assetPath = item.video_url,
                    modifier = Modifier.fillMaxWidth().height(240.dp),
                    contentScale = ContentScale.Fit,
                    contentDescription = item.nombre
                )

                Text(item.nombre, style = MaterialTheme.typography.headlineSmall)
                Text("Grupo muscular: ${item.grupo_muscular}", color = textoSuave)
                // Nullable fields fall back to fixed text, e.g. a null equipo renders as "Equipo:
                // ninguno".
                Text("Equipo: ${item.equipo ?: "ninguno"}", color = textoSuave)
                Text("Dificultad: ${item.dificultad ?: "-"}", color = textoSuave)

                Divider(color = bordePlano)
                Text(item.descripcion ?: "Animacion demostrativa del movimiento.", style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

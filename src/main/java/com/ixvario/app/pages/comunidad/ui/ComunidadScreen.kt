/*
 * Shows the routines held in the view model's rutinas flow as a scrollable column of cards, and
 * asks the view model to load the public ones once each time the screen enters composition. The
 * screen only reads state: cargarPublicas writes into rutinas, and the collected value recomposes
 * the list, so loading and display are linked only through that flow. Back pops the navigation
 * stack. A placeholder text takes the place of the list whenever it is empty.
 */
package com.ixvario.app.pages.comunidad.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.theme.IxvaRioCard
import com.ixvario.app.shared.ui.theme.IxvaRioScaffold
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

/**
 * Rutinas públicas de la comunidad. Al entrar carga las públicas, que sustituyen a la lista de
 * rutinas del view model; la lista propia se vuelve a cargar al regresar a Inicio.
 */
@Composable
fun ComunidadScreen(appVm: AppViewModel, nav: NavController) {
    // Each new list emitted by appVm.rutinas recomposes the screen; until the load updates it,
    // whatever rutinas already held is shown.
    val rutinas by appVm.rutinas.collectAsState()
    // Keyed on Unit, so the load starts once per entry into composition, not on every
    // recomposition; leaving and coming back starts it again.
    LaunchedEffect(Unit) { appVm.cargarPublicas() }

    // Both branches apply the scaffold's pad first, so their content starts below the title bar.
    IxvaRioScaffold(titulo = "Comunidad", onBack = { nav.popBackStack() }) { pad ->
        if (rutinas.isEmpty()) {
            // This also shows while the load is still running if rutinas was empty, since an empty
            // list and one not yet loaded look the same here.
            Text(
                text = "Aún no hay rutinas públicas",
                color = textoSuave,
                modifier = Modifier.padding(pad).padding(16.dp)
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(pad).padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // No key is given, so cards are identified by their position in the list.
                items(rutinas) { rutina ->
                    IxvaRioCard(modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(
                                text = rutina.nombre,
                                color = textoClaro,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.titleMedium
                            )
                            // A null, empty or whitespace-only author skips the line entirely, so
                            // no bare "Por " is drawn.
                            rutina.autor?.takeIf { it.isNotBlank() }?.let {
                                Text(text = "Por $it", color = textoSuave, style = MaterialTheme.typography.bodySmall)
                            }
                            // Same rule as the author: a blank description adds no line.
                            rutina.descripcion?.takeIf { it.isNotBlank() }?.let {
                                Text(text = it, color = textoSuave, style = MaterialTheme.typography.bodyMedium)
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows one routine's exercises on a Compose screen and asks for confirmation before an exercise
 * is removed. The routine id starts a load in the view model, and the collected detail is used
 * only when its id matches. Until then a spinner shows; after that, a count header and a lazy list
 * appear. The list content gets the same nullable id holder that opens the single confirmation
 * dialog, whose buttons either clear it or remove that exercise. A top-bar action passes the
 * routine's name and exercise names to the system calendar's new-event screen.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ixvario.app.entities.session.model.RutinaDetalle
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.theme.AccentSecondary
import com.ixvario.app.shared.ui.theme.IxvaRioScaffold
import com.ixvario.app.shared.ui.theme.navyElevated
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

// Rojo suave para el boton Borrar del dialogo de confirmacion. Vive en hex 0xFFE57373.
private val RojoSuave = Color(0xFFE57373)

/**
 * Back pops the stack to the "home" route and keeps it, rather than just going back one screen.
 */
@Composable
fun RutinaDetalleScreen(id: Int, vm: AppViewModel, nav: NavController) {
    val context = LocalContext.current
    // Keyed on id, so the load runs when the screen first appears and again only if id changes,
    // not on every recomposition.
    LaunchedEffect(id) { vm.cargarDetalleRutina(id) }

    val rutinaCrudo by vm.rutinaDetalle.collectAsState()
    // The view model may still hold a previously opened routine. If it holds routine 3 while this
    // screen shows id 5, rutina stays null, so the spinner shows instead of the wrong exercises.
    val rutina = rutinaCrudo?.takeIf { it.id_rutina == id }
    val estaCargando = rutina == null

    // Estado del dialog de confirmacion de borrado. Si es `null` no se muestra; en otro
    // caso se almacena el id del ejercicio que se confirmara borrar, asi se reutiliza el
    // mismo AlertDialog para todos los items de la lista.
    val confirmarBorradoEjercicioId = remember { mutableStateOf<Int?>(null) }

    // The title falls back to "Entrenamiento" while loading. The calendar action appears only once
    // the matching routine is present.
    IxvaRioScaffold(
        titulo = rutina?.nombre ?: "Entrenamiento",
        onBack = {
            // Volvemos a la home, sin sacarla del stack.
            nav.popBackStack("home", inclusive = false)
        },
        acciones = {
            rutina?.let { r ->
                IconButton(onClick = { abrirRutinaEnCalendario(context, r) }) {
                    Icon(
                        imageVector = Icons.Filled.CalendarMonth,
                        contentDescription = "Abrir rutina en Google Calendar",
                        tint = AccentSecondary,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }
    ) { innerPadding ->
        when {
            // Any non-matching or missing detail counts as loading, so the spinner fills the
            // padded area, centred.
            estaCargando -> Box(
                modifier = Modifier.padding(innerPadding).fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = textoSuave)
            }
            rutina == null -> { /* nada que mostrar */ }
            else -> {
                Column(
                    modifier = Modifier.padding(innerPadding).fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The count includes every exercise entry, even ones whose name is null.
                    Text(
                        text = "${rutina.ejercicios.size} ejercicios",
                        color = textoClaro,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
                    )
                    // weight(1f) gives the list all the height left under the header, so it
                    // scrolls inside that space.
                    LazyColumn(
                        modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        content = RutinaDetalleLazyContent(rutina, nav, id, vm, confirmarBorradoEjercicioId)
                    )
                }
            }
        }
    }

    // Confirming starts the removal and closes the dialog at once, so the screen never waits for
    // the delete to finish.
    confirmarBorradoEjercicioId.value?.let { idRutinaEjercicio ->
        AlertDialog(
            onDismissRequest = RutinaDetalleCerrarConfirmacion(confirmarBorradoEjercicioId),
            confirmButton = {
                TextButton(onClick = RutinaDetalleQuitarEjercicio(vm, id, idRutinaEjercicio, confirmarBorradoEjercicioId)) {
                    // The confirm handler gets both the routine id and the chosen exercise id
                    // captured when the dialog opened.
                    Text("Borrar", color = RojoSuave)
                }
            },
            dismissButton = {
                TextButton(onClick = RutinaDetalleCerrarConfirmacion(confirmarBorradoEjercicioId)) {
                    // Cancel uses the same close handler as onDismissRequest, so tapping outside
                    // the dialog and pressing Cancel behave the same.
                    Text("Cancelar", color = textoSuave)
                }
            },
            title = { Text("¿Borrar el ejercicio?") },
            text = {
                Text(
                    "Se va a quitar del entrenamiento y se borran sus series de esta sesion. " +
                    "Esto no se puede deshacer.",
                    color = textoClaro
                )
            },
            containerColor = navyElevated
        )
    }
}

// Abre el calendario del sistema con un evento nuevo para la rutina: su nombre y sus ejercicios.
private fun abrirRutinaEnCalendario(context: Context, rutina: RutinaDetalle) {
    // ACTION_INSERT opens a new-event editor rather than writing the event directly. No start or
    // end time is put in the intent. The description drops exercises with null names: for
    // "Sentadilla", null, "Remo" it becomes "Sentadilla, Remo".
    val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.Events.TITLE, rutina.nombre)
        .putExtra(CalendarContract.Events.DESCRIPTION, rutina.ejercicios.mapNotNull { it.nombre }.joinToString(", "))
    // Started from the composition's LocalContext.
    context.startActivity(intent)
}

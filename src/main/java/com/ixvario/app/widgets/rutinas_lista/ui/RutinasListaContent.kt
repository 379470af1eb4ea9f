/*
 * Shows the saved routines in a lazy column fed by the view model's flows, with an optional final
 * row to create a new routine and a confirmation dialog before deleting one. On entry it asks the
 * view model to make sure routines are loaded. Each time the list changes, it preloads the detail
 * of the first six routines. Every row receives the shared confirmarBorrar state, and a non-null
 * id in it opens the dialog. The dialog either deletes that id or clears the state.
 * compartirRutina builds a plain-text share message for the system share sheet.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.components.FilaAnadirItem
import com.ixvario.app.shared.ui.theme.errorState
import com.ixvario.app.shared.ui.theme.navyElevated
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

internal val RojoSuave = Color(0xFFE57373)

// Comparte la ficha real de la rutina desde el sistema Android
internal fun compartirRutina(context: android.content.Context, nombre: String, resumen: String) {
    // The shared text is the fixed intro, the routine name and, on a new line, the summary, for
    // example "Mira mi rutina en IxvaRio: Pierna" followed by "Sentadilla 4x10".
    val textoCompartido = buildString {
        append("Mira mi rutina en IxvaRio: ")
        append(nombre)
        append("\n")
        // A blank or whitespace-only summary is replaced so the shared message never ends in an
        // empty line.
        append(resumen.ifBlank { "Sin ejercicios" })
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, textoCompartido)
    }
    // Wrapping the send intent in a chooser makes Android show the app picker instead of using a
    // default share target.
    context.startActivity(Intent.createChooser(intent, "Compartir rutina"))
}

// Lista de rutinas con la opción de añadir una nueva y confirmación antes de borrar
@Composable
fun RutinasListaContent(
    vm: AppViewModel,
    nav: NavController,
    destino: RutinaListaDestino = RutinaListaDestino.Gestion,
    mostrarAnadir: Boolean = true,
    rutinaSeleccionadaId: Int? = null,
    onRutinaSeleccionada: ((Int) -> Unit)? = null,
    onAntesDeNavegar: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val lista by vm.rutinas.collectAsState()
    // Summaries and thumbnails stay as State objects, not delegated values, so each row reads
    // their current value itself.
    val resumenes = vm.rutinasResumen.collectAsState()
    val miniaturas = vm.rutinasMiniaturas.collectAsState()
    // Holds the id of the routine waiting for delete confirmation; null means no dialog is shown.
    val confirmarBorrar = remember { mutableStateOf<Int?>(null) }

    // The Unit key runs this only once while the composable stays in composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        vm.asegurarRutinasCargadas()
    }

    // Keyed on the list, so it runs again whenever the routines list changes, and only ever covers
    // up to its first six entries.
    LaunchedEffect(lista) {
        // La primera pantalla necesita detalle real para mostrar miniaturas sin abrir editores
        lista.take(6).forEach { rutina ->
            vm.precargarDetalleRutina(rutina.id_rutina)
        }
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        items(
            count = lista.size,
            key = { index -> RutinaIdSelector(lista[index]) },
        ) { index ->
            RutinaItemContent(
                items = lista,
                rutinaSeleccionadaId = rutinaSeleccionadaId,
                destino = destino,
                miniaturas = miniaturas,
                resumenes = resumenes,
                onAntesDeNavegar = onAntesDeNavegar,
                vm = vm,
                nav = nav,
                onRutinaSeleccionada = onRutinaSeleccionada,
                confirmarBorrar = confirmarBorrar,
                context = context,
            )(this, index)
        }
        // The add row is always placed after every routine, so it stays last.
        if (mostrarAnadir) {
            item {
                NuevaRutinaItem(
                    onAntesDeNavegar = onAntesDeNavegar,
                    vm = vm,
                    nav = nav,
                )
            }
        }
    }

    // The state's value is copied into a local value so the null check smart-casts, and the
    // dialog's callbacks keep the id it was opened with.
    val idPendiente = confirmarBorrar.value
    if (idPendiente != null) {
        AlertDialog(
            onDismissRequest = CancelarBorrarAction(confirmarBorrar),
            confirmButton = {
                TextButton(onClick = BorrarRutinaAction(vm, idPendiente, confirmarBorrar)) {
                    ConfirmarBorrarTexto()
                }
            },
            dismissButton = {
                TextButton(onClick = CancelarBorrarAction(confirmarBorrar)) {
                    CancelarBorrarTexto()
                }
            },
            title = {
                BorrarRutinaTitulo()
            },
            text = {
                BorrarRutinaTexto()
            },
            containerColor = navyElevated,
        )
    }
}

// Fila final de la lista: empieza un borrador nuevo y abre el catálogo para llenarlo.
@Composable
private fun NuevaRutinaItem(onAntesDeNavegar: () -> Unit, vm: AppViewModel, nav: NavController) {
    FilaAnadirItem("Nueva rutina", {
        // The caller's hook runs before the draft is started and before navigation happens.
        onAntesDeNavegar()
        vm.iniciarBorrador()
        nav.navigate("rutina/nuevo/catalogo")
    })
}

@Composable
private fun ConfirmarBorrarTexto() = Text("Eliminar", color = errorState)

@Composable
private fun CancelarBorrarTexto() = Text("Cancelar", color = textoSuave)

@Composable
private fun BorrarRutinaTitulo() = Text("¿Eliminar la rutina?", color = textoClaro)

@Composable
private fun BorrarRutinaTexto() = Text("Se borrará la rutina con sus ejercicios. Esto no se puede deshacer.", color = textoSuave)

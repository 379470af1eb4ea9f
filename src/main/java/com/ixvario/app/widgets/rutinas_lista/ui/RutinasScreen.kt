package com.ixvario.app.widgets.rutinas_lista.ui

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.theme.navyElevated

internal val RojoSuave = Color(0xFFE57373)

// Comparte la ficha real de la rutina desde el sistema Android
internal fun compartirRutina(context: android.content.Context, nombre: String, resumen: String) {
    val textoCompartido = buildString {
        append("Mira mi rutina en IxvaRio: ")
        append(nombre)
        append("\n")
        // A blank summary is shared as "Sin ejercicios" so the text never ends on an empty line.
        append(resumen.ifBlank { "Sin ejercicios" })
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, textoCompartido)
    }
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
    val resumenes by vm.rutinasResumen.collectAsState()
    val miniaturas by vm.rutinasMiniaturas.collectAsState()
    // Holds the id of the routine awaiting delete confirmation; null means no dialog is shown.
    var confirmarBorrar by remember { mutableStateOf<Int?>(null) }

    // Runs once each time this content enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        vm.asegurarRutinasCargadas()
    }

    // This restarts whenever the list changes and preloads detail for the first six routines only;
    // the rest have no thumbnail until loaded elsewhere.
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
            items = lista,
            key = { rutina -> rutina.id_rutina },
        ) { rutina ->
            RutinaItem(
                rutina = rutina,
                rutinaSeleccionadaId = rutinaSeleccionadaId,
                destino = destino,
                miniaturas = miniaturas,
                resumenes = resumenes,
                onAntesDeNavegar = onAntesDeNavegar,
                vm = vm,
                nav = nav,
                onRutinaSeleccionada = onRutinaSeleccionada,
                onConfirmarBorrar = { idRutina -> confirmarBorrar = idRutina },
                context = context,
            )
        }
        // The add entry always goes after every routine, as the last row.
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

    // The delegated state is copied into a local value so the null check smart-casts, and the
    // dialog's callbacks keep the id it was opened with.
    val idPendiente = confirmarBorrar
    if (idPendiente != null) {
        AlertDialog(
            onDismissRequest = { confirmarBorrar = null },
            confirmButton = {
                TextButton(onClick = ConfirmarBorrarRutina(vm, idPendiente) { confirmarBorrar = null }) {
                    ConfirmarBorrarTexto()
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmarBorrar = null }) {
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

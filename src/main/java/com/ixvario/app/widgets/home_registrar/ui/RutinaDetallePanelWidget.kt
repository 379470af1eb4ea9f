/*
 * Shows one routine inside a panel, switching between its exercise list and the sheet of a single
 * exercise depending on the id held in vista. Detail is requested from the view model when
 * idRutina changes and read back from its rutinaDetalle flow. The widget never writes vista: the
 * caller changes it in response to onEjercicioClick and onVolverDetalle, and the panel follows.
 */
package com.ixvario.app.widgets.home_registrar.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixvario.app.entities.session.model.RutinaEjercicio
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.lib.formatearMetricasEjercicio
import com.ixvario.app.shared.ui.components.EjercicioGif
import com.ixvario.app.shared.ui.theme.IxvaRioBotonPrimario
import com.ixvario.app.shared.ui.theme.IxvaRioPanel
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave
import kotlinx.coroutines.flow.StateFlow

/**
 * Panel con la plantilla de una rutina: sus ejercicios con series, reps y kg, y el botón Empezar.
 * Tocar un ejercicio abre su ficha en el mismo panel ([vista] guarda su id) hasta volver a la
 * plantilla. Con [onGrafica] aparece además el acceso a su progreso.
 */
@Composable
fun RutinaDetallePanelWidget(
    appViewModel: AppViewModel,
    idRutina: Int?,
    vista: StateFlow<Int?>,
    onEjercicioClick: (Int) -> Unit,
    onEmpezarEntrenar: () -> Unit,
    onGrafica: (() -> Unit)?,
    onVolverDetalle: () -> Unit,
) {
    // Keyed on idRutina, so the load starts again when another routine is shown. A null id starts
    // no load.
    LaunchedEffect(idRutina) { idRutina?.let(appViewModel::cargarDetalleRutina) }
    val detalle by appViewModel.rutinaDetalle.collectAsState()
    val idEjercicioAbierto by vista.collectAsState()
    // takeIf discards detail that still belongs to the previous routine. For example, when
    // switching from routine 3 to 5 while the detail for 3 is still held, the list stays empty
    // until the detail for 5 arrives.
    val ejercicios = detalle?.takeIf { it.id_rutina == idRutina }?.ejercicios.orEmpty()
    // The open exercise is searched only in this routine's list. A null id, or one that is not in
    // it, falls back to list mode.
    val abierto = ejercicios.firstOrNull { it.id_ejercicio == idEjercicioAbierto }

    IxvaRioPanel(Modifier.fillMaxWidth().padding(12.dp)) {
        if (abierto != null) {
            EjercicioGif(abierto.video_url, Modifier.fillMaxWidth().height(160.dp), ContentScale.Fit, abierto.nombre)
            Text(abierto.nombre ?: "Ejercicio", color = textoClaro, fontWeight = FontWeight.SemiBold)
            Text(metricas(abierto), color = textoSuave)
            TextButton(onClick = onVolverDetalle) { Text("Volver") }
        } else {
            ejercicios.forEach { re ->
                Row(Modifier.fillMaxWidth().clickable { onEjercicioClick(re.id_ejercicio) }.padding(vertical = 6.dp)) {
                    Text(re.nombre ?: "Ejercicio", color = textoClaro, modifier = Modifier.weight(1f))
                    Text(metricas(re), color = textoSuave)
                }
            }
            // The progress link appears only in list mode, and only when the caller passes
            // onGrafica.
            onGrafica?.let { TextButton(onClick = it) { Text("Ver progreso") } }
        }
        // Outside the if, so Empezar shows in both the list and the exercise sheet.
        IxvaRioBotonPrimario("Empezar", onEmpezarEntrenar)
    }
}

/**
 * The exercise id is passed along with the series, reps, weight and planned series.
 */
private fun metricas(re: RutinaEjercicio): String =
    formatearMetricasEjercicio(re.series, re.repeticiones, re.peso_kg, re.series_plan, re.id_ejercicio)

/*
 * Shows the user's training totals, a line chart of recorded body weights and a form to record a
 * new weight. On first composition it asks the view model to load progress, then collects the
 * stats and pesos flows so the screen recomposes whenever they change. The chart only appears once
 * there are at least two weights. The weight field is filtered on every keystroke, and the button
 * works only for values that pass profile validation.
 */
package com.ixvario.app.pages.progreso.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.lib.ValidacionEntrada
import com.ixvario.app.shared.lib.ValidacionPerfil

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProgresoScreen(vm: AppViewModel) {
    // Carga evolucion/pesos en el primer render.
    androidx.compose.runtime.LaunchedEffect(Unit) { vm.cargarProgreso() }
    // stats is nullable, and the totals block below is skipped entirely while it is null.
    val stats by vm.stats.collectAsState()
    val pesos by vm.pesos.collectAsState()
    var nuevoPeso by remember { mutableStateOf("") }

    Scaffold(topBar = { TopAppBar(title = { Text("Progreso") }) }) { pad ->
        Column(Modifier.padding(pad).padding(16.dp).fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            stats?.let {
                Text("Entrenamientos realizados: ${it.total_entrenamientos}")
                Text("Series registradas: ${it.total_series}")
                // A null average weight is shown as "-" rather than omitted.
                Text("Peso medio levantado: ${it.peso_medio_levantado_kg ?: "-"} kg")
            }
            Divider()
            Text("Evolucion del peso corporal")
            if (pesos.size < 2) {
                Text("Necesitas al menos 2 registros para ver la grafica.")
            } else {
                GraficaLineal(pesos.map { it.peso_kg })
            }
            Divider()
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = nuevoPeso,
                    onValueChange = { nuevoPeso = ValidacionEntrada.filtrarPesoRegistro(it) },
                    modifier = Modifier.weight(1f),
                    label = { Text("Peso (kg)") },
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                Spacer(Modifier.width(8.dp))
                // Replacing the comma lets input such as "72,5" parse as 72.5. This is recomputed
                // on every recomposition to drive the button's enabled state, and onClick repeats
                // the same check.
                val kg = nuevoPeso.replace(',', '.').toDoubleOrNull()
                Button(
                    enabled = kg != null && ValidacionPerfil.validarPesoKg(kg) == null,
                    onClick = {
                        val k = nuevoPeso.replace(',', '.').toDoubleOrNull()
                        if (k != null && ValidacionPerfil.validarPesoKg(k) == null) {
                            // The text is copied here because the field is reset below, so the
                            // callback restores this copy rather than the empty value.
                            val enviado = nuevoPeso
                            vm.registrarPeso(k) { nuevoPeso = enviado }
                            // The field is cleared only after a value passed validation and was
                            // sent, and gets the value back if sending fails.
                            nuevoPeso = ""
                        }
                    },
                ) { Text("Registrar") }
            }
        }
    }
}

@Composable
private fun GraficaLineal(valores: List<Double>) {
    // This guard keeps stepX from dividing by zero when there is a single value (size - 1 = 0).
    if (valores.size < 2) return
    val min = valores.min()
    val max = valores.max()
    // The range has a floor of 0.1 so identical values do not divide by zero. For example, if
    // every value is 70 kg, each (v - min) is 0 and every point lands on the bottom edge.
    val range = (max - min).coerceAtLeast(0.1)
    Canvas(Modifier.fillMaxWidth().height(160.dp)) {
        val stepX = size.width / (valores.size - 1)
        val puntos = valores.mapIndexed { i, v ->
            Offset(i * stepX, size.height - (((v - min) / range) * size.height).toFloat())
        }
        // This loop draws n - 1 segments, each joining a point to the next one.
        for (i in 0 until puntos.size - 1) {
            drawLine(Color(0xFF1976D2), puntos[i], puntos[i + 1], strokeWidth = 6f)
        }
        // The dots are drawn after the lines so that they sit on top of the segment ends.
        puntos.forEach { drawCircle(Color(0xFF0D47A1), radius = 8f, center = it) }
    }
}

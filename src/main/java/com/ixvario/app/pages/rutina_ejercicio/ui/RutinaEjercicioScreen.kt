package com.ixvario.app.pages.rutina_ejercicio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ixvario.app.entities.ejercicio.api.EjerciciosCatalogo
import com.ixvario.app.entities.session.model.SeriePlanificada
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.lib.textoARepeticiones
import com.ixvario.app.shared.lib.textoAPesoKg
import com.ixvario.app.shared.ui.components.EjercicioGif
import com.ixvario.app.shared.ui.theme.IxvaRioScaffold
import com.ixvario.app.shared.ui.theme.acentoInteractivo
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave
import com.ixvario.app.widgets.series_tabla.ui.BotonAccionEjercicio
import com.ixvario.app.widgets.series_tabla.ui.CabeceraTablaSeries
import com.ixvario.app.widgets.series_tabla.ui.FilaSerie
import com.ixvario.app.widgets.series_tabla.ui.FilaTablaSeries
import com.ixvario.app.widgets.series_tabla.ui.OverlayTutorialGif
import com.ixvario.app.widgets.series_tabla.ui.cargarFilasPlanificadas

/**
 * Página "Rutina > Ejercicio": ejercicio dentro de una rutina (nueva o existente).
 * GIF de ayuda + tabla editable de series (kg + reps) + detalle.
 * La acción (Guardar) vive en la TopAppBar.
 *
 * Contextos:
 *  • Nueva rutina → [idLocalBorrador] = id local del ejercicio del borrador; al
 *    guardar actualiza ese ejercicio y vuelve a la rutina nueva.
 *  • Rutina existente → [idRutina] + [idRutinaEjercicio]; al guardar actualiza ese
 *    ejercicio y vuelve al detalle de la rutina.
 */
@Composable
fun RutinaEjercicioScreen(
    vm: AppViewModel,
    nav: NavController,
    idLocalBorrador: Int? = null,
    idRutina: Int? = null,
    idRutinaEjercicio: Int? = null,
) {
    // When idLocalBorrador is present, the borrador context wins and idRutina and
    // idRutinaEjercicio are ignored.
    val esBorrador = idLocalBorrador != null
    // Rutina existente → cargar su detalle.
    if (!esBorrador && idRutina != null) LaunchedEffect(idRutina) { vm.cargarDetalleRutina(idRutina) }

    val rutina by vm.rutinaDetalle.collectAsState()
    val borradorLista by vm.borrador.collectAsState()

    // Null until the borrador list contains an entry with this local id.
    val ejBorrador = idLocalBorrador?.let { id -> borradorLista?.firstOrNull { it.idLocal == id } }
    val ejRutina = if (!esBorrador && idRutina != null && idRutinaEjercicio != null)
        rutina?.ejercicios?.firstOrNull { it.id_rutina_ejercicio == idRutinaEjercicio } else null

    // Tabla de series planificadas. Se precarga con los datos que tenía el ejercicio
    // (series/repeticiones/peso), así al volver a entrar se ve lo ya definido en vez
    // de tres filas vacías. Se reconstruye por fila para conservar el valor por serie.
    val filas = remember { androidx.compose.runtime.mutableStateListOf<FilaSerie>() }
    // This is 0 while no exercise has been found, which makes usaPeso false and hides the kg
    // column.
    val idEjercicio = ejBorrador?.id_ejercicio ?: ejRutina?.id_ejercicio ?: 0
    // Peso según el catálogo del ejercicio (cuerpo libre → false).
    val usaPeso = idEjercicio > 0 && EjerciciosCatalogo.requierePeso(idEjercicio)
    // Keyed on the looked-up exercise and on usaPeso. Whenever any of them changes (for example, a
    // new borrador list arrives), the rows are cleared and rebuilt from the stored data, so
    // unsaved edits in the table are dropped.
    LaunchedEffect(ejBorrador, ejRutina, usaPeso) {
        filas.clear()
        if (ejBorrador != null) cargarFilasPlanificadas(filas, ejBorrador.series, ejBorrador.repeticiones, ejBorrador.peso_kg, ejBorrador.series_plan, usaPeso)
        else if (ejRutina != null) cargarFilasPlanificadas(filas, ejRutina.series, ejRutina.repeticiones, ejRutina.peso_kg, ejRutina.series_plan, usaPeso)
        else repeat(3) { filas.add(FilaSerie(it + 1)) }
    }
    var mostrarTutorial by remember { mutableStateOf(false) } // overlay con el GIF a pantalla
    val tituloBarra = if (esBorrador) "Nuevo entrenamiento" else (rutina?.nombre ?: "Entrenamiento")

    val nombreEj = ejBorrador?.nombre ?: ejRutina?.nombre ?: "Ejercicio"
    val gifAsset = ejBorrador?.video_url ?: ejRutina?.video_url
    // 90 seconds is the fallback when the exercise gives no rest time.
    val descanso = ejBorrador?.descanso_segundos ?: ejRutina?.descanso_segundos ?: 90
    // Arranca listo de inmediato: el ejercicio viene del contexto cargado (borrador o
    // detalle de la rutina). Solo queda "Cargando..." si de verdad no llegó (rutina
    // existente que aún está bajando, o id inválido).
    val listo = ejBorrador != null || ejRutina != null

    fun guardarYSalir() {
        // Never below 1, even if the table is empty.
        val series = filas.size.coerceAtLeast(1)
        // One SeriePlanificada per table row, in display order. Empty or unparsable text is left
        // to textoAPesoKg and textoARepeticiones.
        val plan = filas.map { SeriePlanificada(if (usaPeso) textoAPesoKg(it.kg) else null, textoARepeticiones(it.reps)) }
        // Takes the reps of the first row with more than zero. For rows "", "10" and "8", this
        // gives 10; if no row has any, it gives 0.
        val reps = plan.firstOrNull { it.repeticiones > 0 }?.repeticiones ?: 0
        // Takes the first positive kg. It is null when no row has a weight, and always null when
        // usaPeso is false, because the plan then carries no kg.
        val peso = plan.firstOrNull { (it.kg ?: 0.0) > 0.0 }?.kg
        if (esBorrador && idLocalBorrador != null) {
            // The borrador update also receives descanso, which this screen never edits, and an
            // empty last argument.
            vm.actualizarEjercicioBorrador(idLocalBorrador, series, reps, descanso, peso, plan, "")
            nav.popBackStack()
        } else if (idRutina != null && idRutinaEjercicio != null) {
            // Unlike the borrador path, this call passes no descanso. It pops back to the
            // "rutina/$idRutina" destination, so anything stacked above it is removed.
            vm.actualizarEjercicioRutina(idRutina, idRutinaEjercicio, series, reps, peso, plan)
            // Vuelve al detalle de la rutina existente.
            nav.popBackStack("rutina/$idRutina", inclusive = false)
        }
    }

    IxvaRioScaffold(
        titulo = tituloBarra,
        acciones = {
            IconButton({ nav.popBackStack() }) { IconoAtras() }
            IconButton(onClick = { guardarYSalir() }) { IconoChequeo() }
        },
    ) { pad ->
        if (!listo) {
            Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Cargando...", color = textoSuave)
            }
        } else {
        // Scroll vertical: el cuerpo puede quedar largo.
        // El overlay del tutorial (GIF grande) se superpone encima del contenido.
        Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // GIF de ayuda del ejercicio — proporción nativa (Fit): se muestra completo
            // y centrado, sin recortar.
            EjercicioGif(
                assetPath = gifAsset,
                modifier = Modifier.fillMaxWidth().height(180.dp),
                contentScale = androidx.compose.ui.layout.ContentScale.Fit,
                contentDescription = nombreEj,
            )

            // Tutorial abre el GIF más grande encima de la pantalla (overlay).
            BotonAccionEjercicio("Tutorial", Icons.Filled.PlayArrow, { mostrarTutorial = true }, Modifier.fillMaxWidth())

            // Encabezado: nombre + descanso.
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Text(nombreEj, modifier = Modifier.weight(1f), color = textoClaro, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.Timer, null, Modifier.size(22.dp), tint = textoSuave)
                    Text("${descanso}s", color = textoSuave, style = MaterialTheme.typography.labelMedium)
                }
            }

            // Tabla de series (editable: kg / reps por serie) + agregar serie.
            CabeceraTablaSeries(usaPeso = usaPeso, modoSesion = false)
            // Each callback writes by the index captured in this composition. Deleting a row
            // renumbers the remaining rows from 1.
            filas.forEachIndexed { i, fila ->
                FilaTablaSeries(
                    fila = fila, usaPeso = usaPeso, modoSesion = false,
                    puedeQuitar = filas.size > 1,
                    onKgChange = { filas[i] = fila.copy(kg = it) },
                    onRepsChange = { filas[i] = fila.copy(reps = it.filter(Char::isDigit)) },
                    onToggleCompletada = {},
                    onQuitar = { filas.removeAt(i); for (j in filas.indices) filas[j] = filas[j].copy(numero = j + 1) },
                )
            }
            // The new row is numbered filas.size + 1 and copies the last row's kg and reps, or
            // gets empty text when there are no rows.
            OutlinedButton(
                // Pre-llena la nueva serie con el último kg/reps cargado.
                onClick = { val last = filas.lastOrNull(); filas.add(FilaSerie(filas.size + 1, last?.kg ?: "", last?.reps ?: "")) },
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp),
            ) { Text("+ Agregar serie") }

        }
        // Overlay del tutorial: por encima de todo.
        if (mostrarTutorial) {
            // This is drawn after the Column inside the same Box, so it covers the whole content.
            OverlayTutorialGif(assetPath = gifAsset, nombreEjercicio = nombreEj, onCerrar = { mostrarTutorial = false })
        }
        }
        }
    }
}

@Composable
private fun IconoAtras() {
    Icon(Icons.Filled.ArrowBack, contentDescription = "Volver", tint = textoClaro)
}

@Composable
private fun IconoChequeo() {
    Icon(Icons.Filled.Check, contentDescription = "Guardar", tint = acentoInteractivo)
}

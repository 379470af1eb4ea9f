/*
 * Shows one exercise of a routine during a live workout and lets the user edit reps and kg and
 * tick off each set. The screen loads the routine detail, starts a workout if none is active, and
 * builds its editable rows from this exercise's saved session data or, failing that, from the
 * plan. Every move to another exercise first calls persistirEjercicioActual, which saves the rows
 * and registers newly completed sets, then stops the exercise timer. Moving replaces the current
 * "sesion/{idRutina}/{indice}" route, and finishing the last exercise closes the session record
 * and the workout and returns to "home".
 */
package com.ixvario.app.pages.sesion_entreno.ui

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ixvario.app.entities.ejercicio.api.EjerciciosCatalogo
import com.ixvario.app.entities.session.model.RutinaEjercicio
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.lib.formatearCronometro
import com.ixvario.app.shared.lib.pesoKgATexto
import com.ixvario.app.shared.lib.repeticionesATexto
import com.ixvario.app.shared.ui.components.EjercicioGif
import com.ixvario.app.shared.ui.theme.IxvaRioScaffold
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave
import com.ixvario.app.widgets.series_tabla.ui.BotonAccionEjercicio
import com.ixvario.app.widgets.series_tabla.ui.CabeceraTablaSeries
import com.ixvario.app.widgets.series_tabla.ui.FilaSerie
import com.ixvario.app.widgets.series_tabla.ui.FilaTablaSeries
import com.ixvario.app.widgets.series_tabla.ui.OverlayTutorialGif
import com.ixvario.app.widgets.series_tabla.ui.cargarFilasPlanificadas
import com.ixvario.app.widgets.series_tabla.ui.filasADatosSesion

@Composable
fun SesionEntrenamientoScreen(
    vm: AppViewModel,
    nav: NavController,
    idRutina: Int,
    indiceEjercicio: Int,
) {
    // Each exercise is its own destination, so this runs again after every move and reloads the
    // detail that rutinaDetalle exposes.
    LaunchedEffect(idRutina) {
        vm.cargarDetalleRutina(idRutina)
    }
    // Keyed on the routine only, so finishing the workout while this screen is still shown does
    // not start a new one.
    LaunchedEffect(idRutina) {
        // The null check lets later exercise screens keep the workout already running instead of
        // starting another.
        if (vm.entrenoActivo.value == null) vm.iniciarEntreno(idRutina)
    }

    val rutinaDetalle by vm.rutinaDetalle.collectAsState()
    // Until the detail arrives the list is empty, so ej is null and esUltimo is false.
    val ejercicios = rutinaDetalle?.ejercicios ?: emptyList()
    val ej = ejercicios.getOrNull(indiceEjercicio)
    // Uses >= so any index at or past the end counts as last; with 4 exercises, index 3 gives
    // true.
    val esUltimo = ejercicios.isNotEmpty() && indiceEjercicio >= ejercicios.lastIndex
    val cronometroSeg by vm.cronometroEjercicioSeg.collectAsState()

    val idEjercicioActual = ej?.id_ejercicio ?: 0
    // When there is no exercise the id is 0, the catalog is not consulted and no kg column is
    // shown.
    val usaPeso = idEjercicioActual > 0 && EjerciciosCatalogo.requierePeso(idEjercicioActual)

    // The list is recreated when the routine-exercise id changes, so rows never carry over to
    // another exercise.
    val filas = remember(ej?.id_rutina_ejercicio) { mutableStateListOf<FilaSerie>() }
    // Also keyed on usaPeso, so the rows are rebuilt when the kg column appears or disappears.
    LaunchedEffect(ej?.id_rutina_ejercicio, indiceEjercicio, usaPeso) {
        if (ej == null) return@LaunchedEffect
        filas.clear()
        // Saved session rows win over the plan, so returning to an exercise shows what was entered
        // before.
        val guardadas = vm.seriesGuardadasSesion(indiceEjercicio)
        if (guardadas != null) {
            guardadas.forEach { s ->
                filas.add(
                    FilaSerie(
                        numero = s.numero,
                        kg = if (usaPeso && s.kg > 0.0) pesoKgATexto(s.kg) else "",
                        reps = repeticionesATexto(s.reps),
                        completada = s.completada,
                    ),
                )
            }
        } else {
            // Without saved data for this index, the rows are filled from the planned series, reps
            // and weight.
            cargarFilasPlanificadas(
                filas = filas,
                series = ej.series,
                repeticiones = ej.repeticiones,
                pesoKg = ej.peso_kg,
                seriesPlan = ej.series_plan,
                usaPeso = usaPeso,
            )
        }
    }

    var mostrarTutorial by remember { mutableStateOf(false) }
    val nombreEj = ej?.nombre ?: "Ejercicio"
    val gifAsset = ej?.video_url
    // Rest time falls back to 90 seconds when there is no exercise or the exercise gives none.
    val descanso = ej?.descanso_segundos ?: 90

    LaunchedEffect(indiceEjercicio) {
        // Runs on every entry to an index, including returns to an exercise already visited.
        vm.alEntrarEjercicioSesion(indiceEjercicio)
    }

    // An empty list does not count as complete, so the timer is not stopped while the rows are
    // still loading.
    val todasSeriesCompletas = filas.isNotEmpty() && filas.all { it.completada }
    LaunchedEffect(todasSeriesCompletas) {
        // Only stops the timer; unticking a set afterwards does not restart it from here.
        if (todasSeriesCompletas) vm.detenerCronometroEjercicio()
    }

    val puedeVolverEjercicio = indiceEjercicio > 0
    // Back is always intercepted; on the first exercise it does nothing.
    BackHandler {
        if (puedeVolverEjercicio) {
            // Same path as the toolbar back action, so the rows are saved before leaving.
            irEjercicioAnterior(indiceEjercicio, vm, nav, idRutina, ej, filas, usaPeso)
        }
    }

    // No toolbar back action is passed on the first exercise.
    IxvaRioScaffold(
        titulo = rutinaDetalle?.nombre ?: "Entrenamiento",
        onBack = if (puedeVolverEjercicio) {
            { irEjercicioAnterior(indiceEjercicio, vm, nav, idRutina, ej, filas, usaPeso) }
        } else null,
        acciones = {
            Text(
                formatearCronometro(cronometroSeg),
                color = textoClaro,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
        },
        barraInferior = {
            if (ej != null) {
                // Persists the rows before navigating, so edits survive the move to another
                // exercise.
                TextButton(
                    onClick = {
                        irSiguienteOTerminar(
                            ej, vm, esUltimo,
                            nav, idRutina, indiceEjercicio,
                            filas, usaPeso,
                        )
                    },
                ) {
                    Text(if (esUltimo) "Terminar" else "Siguiente")
                }
            }
        },
    ) { pad ->
        when {
            // Checked before ej == null because ej is also null while loading; the other order
            // would show "No hay mas ejercicios" during the load.
            rutinaDetalle == null -> Box(Modifier.padding(pad).fillMaxSize(), Alignment.Center) {
                Text("Cargando...", color = textoSuave)
            }
            ej == null -> Box(Modifier.padding(pad).fillMaxSize(), Alignment.Center) {
                Text("No hay mas ejercicios", color = textoSuave)
            }
            else -> Box(modifier = Modifier.padding(pad).fillMaxSize()) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // The index is zero-based, so index 0 of 5 exercises reads "Ejercicio 1 de 5".
                    Text(
                        "Ejercicio ${indiceEjercicio + 1} de ${ejercicios.size}",
                        color = textoSuave,
                        style = MaterialTheme.typography.labelMedium,
                    )

                    EjercicioGif(
                        assetPath = gifAsset,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(180.dp),
                        contentScale = ContentScale.Fit,
                        contentDescription = nombreEj,
                    )

                    BotonAccionEjercicio(
                        texto = "Tutorial",
                        icono = Icons.Filled.PlayArrow,
                        onClick = { mostrarTutorial = true },
                        modifier = Modifier.fillMaxWidth(),
                    )

                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            nombreEj,
                            color = textoClaro,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleLarge,
                            modifier = Modifier.weight(1f),
                        )
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Filled.Timer, null, Modifier.size(22.dp), tint = textoSuave)
                            Text(
                                "${descanso}s",
                                color = textoSuave,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }

                    CabeceraTablaSeries(usaPeso = usaPeso, modoSesion = true)
                    // Each callback replaces the row at i with a copy, so the snapshot list
                    // records the change and the table recomposes.
                    filas.forEachIndexed { i, fila ->
                        FilaTablaSeries(
                            fila = fila,
                            usaPeso = usaPeso,
                            modoSesion = true,
                            puedeQuitar = false,
                            onRepsChange = { filas[i] = fila.copy(reps = it) },
                            onKgChange = { filas[i] = fila.copy(kg = it) },
                            onToggleCompletada = { filas[i] = fila.copy(completada = !fila.completada) },
                            onQuitar = {},
                        )
                    }
                }

                // Drawn after the Column inside the Box, so the overlay sits on top of the
                // scrolling content.
                if (mostrarTutorial) {
                    OverlayTutorialGif(
                        assetPath = gifAsset,
                        nombreEjercicio = nombreEj,
                        onCerrar = { mostrarTutorial = false },
                    )
                }
            }
        }
    }
}

/**
 * Saves every row as session data first, then registers only completed sets not registered when
 * the exercise was left before. For example, 3 rows with 2 checked produce 2 registered sets. Reps
 * that don't parse fall back to the planned repetitions, and unparsable kg becomes null.
 */
private fun persistirEjercicioActual(
    ej: RutinaEjercicio?,
    vm: AppViewModel,
    indiceEjercicio: Int,
    filas: SnapshotStateList<FilaSerie>,
    usaPeso: Boolean,
) {
    if (ej == null) return
    // Read before guardarDatosEjercicioSesion runs, so the comparison uses the numbers stored when
    // the exercise was last left.
    val registradas = vm.seriesGuardadasSesion(indiceEjercicio).orEmpty().filter { it.completada }.map { it.numero }
    vm.guardarDatosEjercicioSesion(
        indiceEjercicio,
        filasADatosSesion(filas, usaPeso, ej.repeticiones),
    )
    // If sets 1 and 2 were registered before and sets 1 to 3 are now ticked, only set 3 is
    // registered; unticking a registered set registers nothing and removes nothing.
    filas.filter { it.completada && it.numero !in registradas }.forEach { fila ->
        vm.registrarSerie(
            idEjercicio = ej.id_ejercicio,
            serie = fila.numero,
            reps = fila.reps.toIntOrNull() ?: ej.repeticiones,
            peso = if (usaPeso) fila.kg.toDoubleOrNull() else null,
        )
    }
}

/**
 * Saves the current exercise and stops its timer, then either ends the workout or opens the next
 * exercise.
 */
private fun irSiguienteOTerminar(
    ej: RutinaEjercicio?,
    vm: AppViewModel,
    esUltimo: Boolean,
    nav: NavController,
    idRutina: Int,
    indiceEjercicio: Int,
    filas: SnapshotStateList<FilaSerie>,
    usaPeso: Boolean,
) {
    if (ej == null) return
    persistirEjercicioActual(ej, vm, indiceEjercicio, filas, usaPeso)
    vm.detenerCronometroEjercicio()
    if (esUltimo) {
        // The session record is closed before the workout is ended with a null argument.
        vm.finalizarSesionRegistro()
        vm.finalizarEntreno(null)
        // Pops back to the "home" entry and keeps it, which drops every session screen above it.
        nav.popBackStack("home", inclusive = false)
    } else {
        // For routine 7 at index 2 this opens "sesion/7/3" and removes "sesion/7/2", so exercises
        // do not pile up on the back stack.
        nav.navigate("sesion/$idRutina/${indiceEjercicio + 1}") {
            popUpTo("sesion/$idRutina/$indiceEjercicio") { inclusive = true }
        }
    }
}

private fun irEjercicioAnterior(
    indiceEjercicio: Int,
    vm: AppViewModel,
    nav: NavController,
    idRutina: Int,
    ej: RutinaEjercicio?,
    filas: SnapshotStateList<FilaSerie>,
    usaPeso: Boolean,
) {
    val anterior = indiceEjercicio - 1
    // Ignores index 0 here even though both callers already check puedeVolverEjercicio.
    if (anterior < 0) return
    // Saves the rows under the current index before leaving, so coming back restores them from
    // session data.
    persistirEjercicioActual(ej, vm, indiceEjercicio, filas, usaPeso)
    vm.detenerCronometroEjercicio()
    // Opens the previous index and pops the current entry, the mirror of moving forward.
    nav.navigate("sesion/$idRutina/$anterior") {
        popUpTo("sesion/$idRutina/$indiceEjercicio") { inclusive = true }
    }
}

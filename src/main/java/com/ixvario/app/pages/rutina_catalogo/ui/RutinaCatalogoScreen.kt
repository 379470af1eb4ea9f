package com.ixvario.app.pages.rutina_catalogo.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController
import com.ixvario.app.entities.session.model.Ejercicio
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.theme.IxvaRioBotonPrimario
import com.ixvario.app.shared.ui.theme.IxvaRioScaffold

internal val filtrosMusculo = listOf(
    FiltroMusculo(null, "Todos los musculos"),
    FiltroMusculo("piernas", "Piernas"),
    FiltroMusculo("espalda", "Espalda"),
    FiltroMusculo("pecho", "Pecho"),
    FiltroMusculo("hombros", "Hombros"),
    FiltroMusculo("biceps", "Biceps"),
    FiltroMusculo("triceps", "Triceps"),
    FiltroMusculo("abdominales", "Abdominales"),
    FiltroMusculo("cardio", "Cardio"),
)

/**
 * Catálogo de ejercicios en tres modos:
 *
 * 1. [idRutina] == null: modo entrenamiento nuevo. Los ejercicios se
 *    acumulan en [AppViewModel.borrador] y se guardan con un nombre desde
 *    el diálogo que abre el botón superior.
 *
 * 2. [idRutina] = id de una rutina existente con un reemplazo pendiente
 *    para esa rutina en [AppViewModel.reemplazoPendiente]: modo reemplazo.
 *
 * 3. [idRutina] = id de una rutina existente sin reemplazo pendiente:
 *    modo añadir ejercicio.
 *
 * Navegación de flecha Atrás:
 * - Modo reemplazo: cancelar el reemplazo pendiente y volver a rutina/{id}.
 * - Modo entrenamiento nuevo: descartar borrador, volver a home.
 * - Modo rutina existente: volver a rutina/{id}.
 */
@Composable
fun RutinaCatalogoScreen(vm: AppViewModel, nav: NavController, idRutina: Int? = null) {
    val lista by vm.ejercicios.collectAsState()
    val borradorState = vm.borrador.collectAsState()
    val borrador by borradorState
    val recientesIds by vm.recientes.collectAsState()
    val reemplazoPendiente by vm.reemplazoPendiente.collectAsState()

    val modoNuevo = idRutina == null
    // Replace mode applies only when the pending pair targets this same routine. A pending
    // replacement for a different routine is ignored here, and the screen falls back to add mode.
    val idReemplazo = if (!modoNuevo && idRutina != null && reemplazoPendiente?.first == idRutina)
        reemplazoPendiente?.second else null

    val busquedaState = remember { mutableStateOf("") }
    var busqueda by busquedaState
    val filtroMusculoState = remember { mutableStateOf(filtrosMusculo.first()) }
    val filtroMusculo by filtroMusculoState
    val menuMusculos = remember { mutableStateOf(false) }
    val seleccionadoState = remember { mutableStateOf<Ejercicio?>(null) }
    val seleccionado by seleccionadoState
    // Nombre final del entrenamiento — diálogo oficial al guardar.
    var dialogoNombre by remember { mutableStateOf(false) }
    var errorGuardar by remember { mutableStateOf<String?>(null) }

    // Garantiza que el catálogo esté cargado.
    LaunchedEffect(Unit) { vm.asegurarCatalogoCargado() }
    val focusManager = LocalFocusManager.current
    val teclado = LocalSoftwareKeyboardController.current

    // The keys rebuild the derived state whenever the list, search text or filter changes. A blank
    // search matches everything, and a non-blank one matches name or muscle group, ignoring case.
    val filtrados = remember(lista, busqueda, filtroMusculo) {
        derivedStateOf {
            lista.filter { e ->
                val coincideBusqueda = busqueda.isBlank()
                    || e.nombre.contains(busqueda, ignoreCase = true)
                    || e.grupo_muscular.contains(busqueda, ignoreCase = true)
                // The muscle check uses exact, case-insensitive equality, not contains, so a
                // filter like "biceps" won't match a related group.
                val coincideMusculo = filtroMusculo.clave == null
                    || e.grupo_muscular.equals(filtroMusculo.clave, ignoreCase = true)
                coincideBusqueda && coincideMusculo
            }
        }
    }
    // This keeps the order of recientesIds and drops ids not in the catalog, so it stays empty
    // until the catalog loads.
    val recientes = remember(lista, recientesIds) {
        recientesIds.mapNotNull { id -> lista.firstOrNull { it.id_ejercicio == id } }
    }

    val titulo = if (idReemplazo != null) "Reemplazar ejercicio" else "Añadir ejercicio"

    // Any pending replacement is cancelled before popping, so it does not carry over to the next
    // time the catalog opens. With inclusive = false the target destination stays on the stack.
    fun volverAtras() {
        if (idReemplazo != null) {
            vm.cancelarReemplazoEjercicio()
        }
        if (modoNuevo) {
            // Leaving new-workout mode by back discards the draft, so unsaved exercises are lost.
            vm.cancelarBorrador()
            nav.popBackStack("home", inclusive = false)
        } else if (idRutina != null) {
            nav.popBackStack("rutina/$idRutina", inclusive = false)
        } else {
            nav.popBackStack()
        }
    }

    IxvaRioScaffold(
        titulo = titulo,
        onBack = { volverAtras() },
        acciones = {
            if (modoNuevo && borrador.isNotEmpty()) {
                // The draft count only shows in new mode with a non-empty draft. Tapping it opens
                // the naming dialog.
                TextButton(onClick = { dialogoNombre = true }) {
                    Text(
                        text = "${borrador.size} guardados",
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        },
    ) { pad ->
        Scaffold(
            modifier = Modifier.padding(pad),
            bottomBar = {
                RutinaCatalogoBarraInferior(
                    seleccionado = seleccionado,
                    idReemplazo = idReemplazo,
                    modoNuevo = modoNuevo,
                    vm = vm,
                    nav = nav,
                    idRutina = idRutina,
                    focusManager = focusManager,
                    teclado = teclado,
                )
            },
            containerColor = Color.Transparent,
        ) { innerPadding ->
            RutinaCatalogoContenido(
                busqueda = busquedaState,
                modoNuevo = modoNuevo,
                menuMusculos = menuMusculos,
                focusManager = focusManager,
                teclado = teclado,
                filtroMusculo = filtroMusculoState,
                seleccionado = seleccionadoState,
                borrador = borradorState,
                recientes = recientes,
                filtrados = filtrados,
            )(innerPadding)
        }
    }

    if (dialogoNombre) {
        // The previous error is cleared before each attempt. The dialog closes only on onListo, so
        // on failure it stays open and shows the server error.
        DialogoNombreEntrenamiento(
            cantidadEjercicios = borrador.size,
            errorServidor = errorGuardar,
            onDismiss = { dialogoNombre = false; errorGuardar = null },
            onConfirmar = { nombre ->
                errorGuardar = null
                vm.finalizarBorrador(nombre,
                    onListo = { dialogoNombre = false; nav.popBackStack("home", false) },
                    onError = { errorGuardar = it })
            },
        )
    }
}

/** Quita el foco y oculta el teclado. */
private fun ocultarTeclado(focusManager: FocusManager, teclado: SoftwareKeyboardController?) {
    // A null keyboard controller only skips hiding, and focus is still cleared.
    focusManager.clearFocus()
    teclado?.hide()
}

/**
 * Botón inferior que aplica el ejercicio seleccionado según el modo: lo reemplaza en la rutina,
 * lo añade al borrador y abre su tabla de series, o lo añade a la rutina y abre su tabla.
 */
@Composable
private fun RutinaCatalogoBarraInferior(
    seleccionado: Ejercicio?,
    idReemplazo: Int?,
    modoNuevo: Boolean,
    vm: AppViewModel,
    nav: NavController,
    idRutina: Int?,
    focusManager: FocusManager,
    teclado: SoftwareKeyboardController?,
) {
    IxvaRioBotonPrimario(
        texto = if (idReemplazo != null) "Reemplazar" else "Añadir",
        onClick = {
            val ej = seleccionado ?: return@IxvaRioBotonPrimario
            ocultarTeclado(focusManager, teclado)
            when {
                idRutina != null && idReemplazo != null ->
                    vm.reemplazarEjercicioEnRutina(idRutina, idReemplazo, ej.id_ejercicio) {
                        nav.popBackStack("rutina/$idRutina", inclusive = false)
                    }
                modoNuevo -> {
                    val idLocal = vm.anadirEjercicioBorrador(ej.id_ejercicio)
                    nav.navigate("rutina/nuevo/ejercicio/$idLocal")
                }
                idRutina != null -> vm.anadirEjercicioARutina(idRutina, ej.id_ejercicio) { idRe ->
                    nav.navigate("rutina/$idRutina/ejercicio/$idRe") { popUpTo("rutina/$idRutina/catalogo", PopUpToInclusive) }
                }
            }
        },
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        enabled = seleccionado != null,
    )
}

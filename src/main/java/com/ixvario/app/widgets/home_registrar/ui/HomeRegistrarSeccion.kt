/*
 * Lets the user pick a routine from a list and start a training session for it. The selected
 * routine id lives in local state shared by two parts: the list, which marks and toggles it, and a
 * bottom-bar detail panel that animates in only while a routine is selected. The panel is fixed in
 * the Scaffold's bottom bar, so it stays outside the scrolling list. Pressing Empezar reads the
 * selection and prepares the view model's detail and session for that routine. It then navigates
 * to the session route.
 */
package com.ixvario.app.widgets.home_registrar.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.theme.IxvaRioTitulo
import com.ixvario.app.widgets.rutinas_lista.ui.RutinaListaDestino
import com.ixvario.app.widgets.rutinas_lista.ui.RutinasListaContent

// ───── Sección Registrar ─────
@Composable
fun HomeRegistrarSeccion(nav: NavController, appVm: AppViewModel) {
    // Selected routine id, where null means nothing is chosen and the bottom panel is hidden. It
    // is held with remember, so it survives recomposition but resets when the section leaves the
    // composition.
    var rutinaSeleccionada by remember { mutableStateOf<Int?>(null) }
    // The routine list is collected as state so the name lookup in the start callback reads the
    // latest emitted list.
    val rutinas by appVm.rutinas.collectAsState()

    // Bottom bar fija fuera del scroll — siempre visible sin importar la cantidad de rutinas
    Scaffold(
        containerColor = Color.Transparent,
        bottomBar = {
            AnimatedVisibility(
                visible = rutinaSeleccionada != null,
            ) {
                // onGrafica null en modo Registrar: el panel solo muestra
                // la plantilla y el botón de empezar, sin opciones de historial
                RutinaDetallePanelWidget(
                    appViewModel       = appVm,
                    idRutina           = rutinaSeleccionada,
                    vista              = appVm.vistaDetalle,
                    onEjercicioClick   = { id -> appVm.seleccionarEjercicio(id) },
                    onEmpezarEntrenar  = {
                        val id = rutinaSeleccionada
                        if (id != null) {
                            // If the id is not in the current list, or that routine has a null
                            // name, the session title falls back to "Entrenamiento".
                            val nombre = rutinas.find { it.id_rutina == id }?.nombre ?: "Entrenamiento"
                            // These four view model calls are issued in this order, all before
                            // navigate, so they have started by the time the session route is
                            // requested.
                            appVm.precargarDetalleRutina(id)
                            appVm.cargarDetalleRutina(id)
                            appVm.iniciarSesionRegistro(id, nombre)
                            appVm.iniciarEntreno(id)
                            // The route embeds the routine id and a fixed trailing 0, so id 7
                            // navigates to "sesion/7/0".
                            nav.navigate("sesion/$id/0")
                        }
                    },
                    onGrafica          = null,
                    onVolverDetalle    = { appVm.seleccionarEjercicio(null) },
                )
            }
        },
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // No mostrar el botón volver en Registrar — nunca hay detalle abierto aquí
            IxvaRioTitulo("Registrar", subtitulo = "Elige un entrenamiento y pulsa Empezar")
            // The current selection is passed down so the list can mark it. Its callback toggles:
            // tapping 3 while 3 is selected clears the selection to null, and tapping 5 selects 5.
            // The add option is turned off in this mode.
            RutinasListaContent(
                vm           = appVm,
                nav          = nav,
                destino      = RutinaListaDestino.Registrar,
                mostrarAnadir = false,
                rutinaSeleccionadaId = rutinaSeleccionada,
                onRutinaSeleccionada = { id ->
                    // Solo seleccionar — NO iniciar nada hasta que el usuario toque Empezar
                    rutinaSeleccionada = if (rutinaSeleccionada == id) null else id
                },
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}

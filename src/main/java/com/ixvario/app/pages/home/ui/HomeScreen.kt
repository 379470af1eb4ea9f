/*
 * Shows the home screen: it turns the view model's training records into recent-activity items and
 * keeps the UI state that the top bar, bottom bar and body share (current section, open top panel,
 * profile-photo flag, detail-open flag). The current section lives in two places, a plain state
 * and a saveable copy of its enum name, and every switch writes both. On entry it asks the view
 * model to load the catalog and routines. It reacts to the view model's one-shot focus flags by
 * switching section and then consuming the flag.
 */
package com.ixvario.app.pages.home.ui

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

import com.ixvario.app.features.auth.model.AuthViewModel
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.pages.home.model.ActividadReciente
import com.ixvario.app.pages.home.model.PanelSuperior
import com.ixvario.app.pages.home.model.SeccionPrincipal
import com.ixvario.app.pages.home.model.TipoEntrenamiento
import com.ixvario.app.shared.ui.theme.IxvaRioBackground

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

@Composable
fun HomeScreen(nav: NavController, authVm: AuthViewModel, appVm: AppViewModel) {
    val registrosEntreno by appVm.registrosInicio.collectAsState()
    // Keyed on the record list, so the mapping reruns only when the collected list changes. Each
    // record becomes a strength activity with zero distance and calories. Minutes are whole
    // seconds divided by 60 with a floor of 1, so 30 s gives 1 and 150 s gives 2.
    val actividades = remember(registrosEntreno) {
        registrosEntreno.map { r ->
            ActividadReciente(
                titulo = r.nombreRutina,
                tipo = TipoEntrenamiento.FUERZA,
                fechaHora = LocalDateTime.ofInstant(Instant.ofEpochMilli(r.fechaEpochMs), ZoneId.systemDefault()),
                duracionMin = (r.duracionSegundos / 60).toInt().coerceAtLeast(1),
                distanciaKm = 0.0,
                calorias = 0,
                nombreUsuario = "",
                duracionSegundos = r.duracionSegundos,
                tonelajeKg = r.tonelajeKg,
                seriesTotales = r.seriesTotales,
                idRutina = r.idRutina,
                ejercicios = r.ejercicios,
                esRegistroApp = true
            )
        }
    }

    // The saved copy holds the section's enum name as a string and survives recreation. The plain
    // state below is rebuilt from it.
    val seccionGuardada = rememberSaveable { seccionGuardadaInicial() }
    // first throws if the saved name matches no SeccionPrincipal entry.
    val seccion = remember { mutableStateOf(SeccionPrincipal.entries.first { it.name == seccionGuardada.value }) }

    val panelSuperior = remember { mutableStateOf<PanelSuperior?>(null) }
    // Starts from an empty PerfilLocal until the flow emits. A blank display name then falls back
    // to "Usuario".
    val perfil = authVm.perfilFlow.collectAsState(initial = com.ixvario.app.entities.user.model.PerfilLocal())
    val nombrePerfil = perfil.value.nombreMostrar.ifBlank { "Usuario" }
    val fotoPerfilDemo = remember { mutableStateOf(false) }
    val tuDetalleAbierto = remember { mutableStateOf(false) }

    val enfocarRutinas by appVm.enfocarRutinas.collectAsState()
    val enfocarInicio by appVm.enfocarInicio.collectAsState()
    // The Unit key makes this run once each time the screen enters composition.
    LaunchedEffect(Unit) {
        appVm.asegurarCatalogoCargado()
        appVm.asegurarRutinasCargadas()
    }
    // Runs whenever the flag changes. Consuming it afterwards lets a later true trigger the switch
    // again.
    LaunchedEffect(enfocarRutinas) {
        if (enfocarRutinas) {
            // NavigateRutinas receives both section holders, and the value it returns is invoked
            // at once.
            NavigateRutinas(seccion, seccionGuardada)()
            appVm.consumirEnfocarRutinas()
        }
    }
    LaunchedEffect(enfocarInicio) {
        // Both the live and the saved section are set before the flag is consumed, so a recreated
        // screen also restores INICIO.
        if (enfocarInicio) {
            seccion.value = SeccionPrincipal.INICIO
            seccionGuardada.value = SeccionPrincipal.INICIO.name
            appVm.consumirEnfocarInicio()
        }
    }
    IxvaRioBackground {
        // The transparent container lets IxvaRioBackground show through. The bottom bar and body
        // get the state holders themselves, not their values, so they can change the section and
        // panel.
        Scaffold(
            topBar = {
                HomeTopBarContent(
                    panelSuperior = panelSuperior.value,
                    seccion = seccion.value,
                    fotoPerfilDemo = fotoPerfilDemo.value,
                    // The Inicio header's avatar, search and chat buttons open the three top panels.
                    onInicioPerfil = { panelSuperior.value = PanelSuperior.PERFIL },
                    onInicioBuscar = { panelSuperior.value = PanelSuperior.BUSCAR },
                    onInicioChat = { panelSuperior.value = PanelSuperior.CHAT },
                    onGruposSearch = { panelSuperior.value = PanelSuperior.BUSCAR },
                    onGruposChat = { panelSuperior.value = PanelSuperior.CHAT },
                    onTuMenu = { panelSuperior.value = PanelSuperior.PERFIL },
                    onTuEdit = FotoPerfilDemoOn(fotoPerfilDemo),
                    tuDetalleAbierto = tuDetalleAbierto.value
                )
            },
            bottomBar = {
                HomeBottomBarContent(
                    seccion = seccion,
                    seccionGuardada = seccionGuardada,
                    panelSuperior = panelSuperior
                )
            },
            containerColor = Color.Transparent
        ) { inner ->
            HomeScreenPaddingContent(
                padding = inner,
                nombrePerfil = nombrePerfil,
                fotoPerfilDemo = fotoPerfilDemo,
                panelSuperior = panelSuperior,
                perfil = perfil,
                authVm = authVm,
                seccion = seccion,
                actividades = actividades,
                nav = nav,
                appVm = appVm,
                seccionGuardada = seccionGuardada,
                tuDetalleAbierto = tuDetalleAbierto
            )
        }
    }
}

package com.ixvario.app.pages.home.ui

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
    // Keyed on the emitted list, so the mapping reruns only when the flow emits a new list.
    val actividades = remember(registrosEntreno) {
        registrosEntreno.map { r ->
            ActividadReciente(
                nombre = r.nombreRutina,
                tipo = TipoEntrenamiento.FUERZA,
                fecha = LocalDateTime.ofInstant(Instant.ofEpochMilli(r.fechaEpochMs), ZoneId.systemDefault()),
                duracionMinutos = (r.duracionSegundos / 60).toInt().coerceAtLeast(1),
                distanciaKm = 0.0,
                ritmoMin = 0,
                ritmoTxt = "",
                duracionSegundos = r.duracionSegundos,
                tonelajeKg = r.tonelajeKg,
                seriesTotales = r.seriesTotales,
                rutinaUid = r.idRutina,
                ejerciciosResumen = r.ejercicios,
                desdeBaseDatos = true
            )
        }
    }

    var seccionGuardada by rememberSaveable { mutableStateOf(SeccionPrincipal.INICIO.name) }
    // Rebuilt from the saved name only on first composition, so every switch must set both
    // `seccion` and `seccionGuardada`, as the effects below do. `first` throws if the saved name
    // matches no entry.
    var seccion by remember { mutableStateOf(SeccionPrincipal.entries.first { it.name == seccionGuardada }) }

    var panelSuperior by remember { mutableStateOf<PanelSuperior?>(null) }
    val perfil by authVm.perfilFlow.collectAsState(initial = com.ixvario.app.entities.user.model.PerfilLocal())
    // A blank display name falls back to "Usuario".
    val nombrePerfil = perfil.nombreMostrar.ifBlank { "Usuario" }
    var fotoPerfilDemo by remember { mutableStateOf(false) }
    var tuDetalleAbierto by remember { mutableStateOf(false) }

    val enfocarRutinas by appVm.enfocarRutinas.collectAsState()
    val enfocarInicio by appVm.enfocarInicio.collectAsState()
    // Unit key: runs once each time the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        appVm.asegurarCatalogoCargado()
        appVm.asegurarRutinasCargadas()
    }
    LaunchedEffect(enfocarRutinas) {
        if (enfocarRutinas) {
            seccion = SeccionPrincipal.RUTINAS
            seccionGuardada = SeccionPrincipal.RUTINAS.name
            // Reset the flag once handled: the effect reruns only when the key changes, so a flag
            // left at true would ignore the next request.
            appVm.consumirEnfocarRutinas()
        }
    }
    LaunchedEffect(enfocarInicio) {
        if (enfocarInicio) {
            seccion = SeccionPrincipal.INICIO
            seccionGuardada = SeccionPrincipal.INICIO.name
            appVm.consumirEnfocarInicio()
        }
    }
    IxvaRioBackground {
        Scaffold(
            topBar = {
                HomeTopBar(
                    panelSuperior = panelSuperior,
                    seccion = seccion,
                    fotoPerfilDemo = fotoPerfilDemo,
                    tuDetalleAbierto = tuDetalleAbierto
                )
            },
            bottomBar = {
                HomeBottomBar(
                    seccion = seccion,
                    seccionGuardada = seccionGuardada,
                    panelSuperior = panelSuperior
                )
            },
            containerColor = Color.Transparent
        ) { inner ->
            HomeContent(
                inner = inner,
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

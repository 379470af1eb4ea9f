/*
 * Renders the home screen body inside the Scaffold padding, picking either an open top panel or
 * the main section. A non-null panelSuperior always wins; only when it is null does a Crossfade
 * switch among sections keyed by seccion. The caller owns every MutableState passed in, and this
 * composable writes some of them back through callbacks (photo toggle, jump to TU, detail flag),
 * so those writes recompose both the caller and this tree.
 */
package com.ixvario.app.pages.home.ui

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.ixvario.app.entities.user.model.PerfilLocal
import com.ixvario.app.features.auth.model.AuthViewModel
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.pages.grupos.ui.GruposSeccion
import com.ixvario.app.pages.home.model.ActividadReciente
import com.ixvario.app.pages.home.model.PanelSuperior
import com.ixvario.app.pages.home.model.SeccionPrincipal
import com.ixvario.app.pages.mapas.ui.MapasSeccion
import com.ixvario.app.pages.tu.ui.TuSeccion
import com.ixvario.app.widgets.home_inicio.ui.HomeInicioSeccion
import com.ixvario.app.widgets.home_paneles.ui.HomePanelBuscar
import com.ixvario.app.widgets.home_paneles.ui.HomePanelChat
import com.ixvario.app.widgets.home_paneles.ui.HomePanelPerfil
import com.ixvario.app.widgets.home_registrar.ui.HomeRegistrarSeccion
import com.ixvario.app.widgets.home_rutinas.ui.HomeRutinasSeccion

// Contenido bajo el Scaffold: panel superior abierto o, si no hay ninguno, la sección principal
// con transición de fundido.
@Composable
internal fun HomeScreenPaddingContent(
    padding: PaddingValues,
    nav: NavController,
    appVm: AppViewModel,
    authVm: AuthViewModel,
    perfil: State<PerfilLocal>,
    seccion: MutableState<SeccionPrincipal>,
    panelSuperior: MutableState<PanelSuperior?>,
    seccionGuardada: MutableState<String>,
    fotoPerfilDemo: MutableState<Boolean>,
    tuDetalleAbierto: MutableState<Boolean>,
    actividades: List<ActividadReciente>,
    nombrePerfil: String
) {
    // Padding is applied to the Box so every panel and section sits inside the Scaffold insets
    // rather than under its bars.
    Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
        when (panelSuperior.value) {
            // The profile panel reads its fields from the perfil state. onCambiarFoto is
            // remembered per fotoPerfilDemo holder, so the same lambda instance survives
            // recompositions, and each call flips the flag, e.g. false becomes true.
            PanelSuperior.PERFIL -> HomePanelPerfil(
                nombre = nombrePerfil, genero = perfil.value.genero, pesoKg = perfil.value.pesoKg,
                alturaCm = perfil.value.alturaCm, nivel = perfil.value.nivel, fotoPersonalizada = fotoPerfilDemo.value,
                onCambiarFoto = remember(fotoPerfilDemo) {
                    { fotoPerfilDemo.value = !fotoPerfilDemo.value }
                },
                onCerrarSesion = { authVm.logout() }
            )
            PanelSuperior.BUSCAR -> HomePanelBuscar()
            PanelSuperior.CHAT -> HomePanelChat()
            // The fade runs for 120 ms whenever seccion.value changes. The content lambda switches
            // on sec, not seccion.value, so the outgoing section keeps drawing its own content
            // while it fades out.
            null -> Crossfade(targetState = seccion.value, animationSpec = tween(120), label = "homeSeccion") { sec ->
                when (sec) {
                    SeccionPrincipal.INICIO -> HomeInicioSeccion(actividades, nombrePerfil, fotoPerfilDemo.value, nav)
                    SeccionPrincipal.MAPAS -> MapasSeccion(fotoPerfilDemo.value)
                    SeccionPrincipal.REGISTRAR -> HomeRegistrarSeccion(nav, appVm)
                    // The callback first stores the current section name in seccionGuardada and
                    // only then switches to TU. Called from here, that normally saves "RUTINAS";
                    // swapping the two assignments would save "TU" instead.
                    SeccionPrincipal.RUTINAS -> HomeRutinasSeccion(nav, appVm, remember(seccion, seccionGuardada) {
                        { seccionGuardada.value = seccion.value.name; seccion.value = SeccionPrincipal.TU }
                    })
                    // TU reports whether its detail view is open, and the flag is written into
                    // tuDetalleAbierto for the caller to read.
                    SeccionPrincipal.TU -> TuSeccion(appVm, remember(tuDetalleAbierto) {
                        { abierto: Boolean -> tuDetalleAbierto.value = abierto }
                    })
                    SeccionPrincipal.GRUPOS -> GruposSeccion()
                }
            }
        }
    }
}

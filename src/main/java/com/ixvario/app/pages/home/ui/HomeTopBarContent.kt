/*
 * Chooses the home screen's top bar from the open panel, the current section and the Tu detail
 * flag, and forwards the click callbacks to the chosen header. The when branches are checked in
 * order, so a non-null panel takes priority over every section.
 */
package com.ixvario.app.pages.home.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable

import com.ixvario.app.pages.grupos.ui.CabeceraGrupos
import com.ixvario.app.pages.home.model.PanelSuperior
import com.ixvario.app.pages.home.model.SeccionPrincipal
import com.ixvario.app.pages.tu.ui.CabeceraTu
import com.ixvario.app.shared.ui.theme.navyDeep
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.widgets.home_cabecera.ui.HomeCabeceraInicio

// An open top panel replaces the section header; the "Tu" header hides while its detail is open.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HomeTopBarContent(
    panelSuperior: PanelSuperior?,
    seccion: SeccionPrincipal,
    fotoPerfilDemo: Boolean,
    onInicioPerfil: () -> Unit,
    onInicioBuscar: () -> Unit,
    onInicioChat: () -> Unit,
    onGruposSearch: () -> Unit,
    onGruposChat: () -> Unit,
    onTuMenu: () -> Unit,
    onTuEdit: () -> Unit,
    tuDetalleAbierto: Boolean
) {
    when {
        // The title and the navigation icon both come from the same panel value, drawn on a deep
        // navy container with light text.
        panelSuperior != null -> TopAppBar(title = { PanelSuperiorTitle(panelSuperior) }, navigationIcon = { PanelSuperiorActions(panelSuperior) }, colors = TopAppBarDefaults.topAppBarColors(containerColor = navyDeep, navigationIconContentColor = textoClaro, titleContentColor = textoClaro))
        seccion == SeccionPrincipal.INICIO -> HomeCabeceraInicio(fotoPerfilDemo, onInicioPerfil, onInicioBuscar, onInicioChat)
        seccion == SeccionPrincipal.GRUPOS -> CabeceraGrupos(onGruposSearch, onGruposChat)
        // For example, section TU with its detail open, or any section without a branch, reaches
        // else and shows no top bar.
        seccion == SeccionPrincipal.TU && !tuDetalleAbierto -> CabeceraTu(fotoPerfilDemo, onTuMenu, onTuEdit)
        else -> Unit
    }
}

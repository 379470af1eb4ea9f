/*
 * Draws the home bottom bar for the current section and passes it a selection callback that writes
 * three state holders owned by the caller.
 */
package com.ixvario.app.pages.home.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ixvario.app.pages.home.model.PanelSuperior
import com.ixvario.app.pages.home.model.SeccionPrincipal
import com.ixvario.app.widgets.home_barra.ui.HomeBarraInferior

/**
 * The remember is keyed on the three holders, so the lambda is rebuilt only when a different
 * holder is passed in, not when their values change.
 */
@Composable
internal fun HomeBottomBarContent(
    seccion: MutableState<SeccionPrincipal>,
    seccionGuardada: MutableState<String>,
    panelSuperior: MutableState<PanelSuperior?>
) {
    // Choosing a tab stores it and closes any open top panel.
    HomeBarraInferior(seccion.value, remember(seccion, seccionGuardada, panelSuperior) {
        { elegida: SeccionPrincipal ->
            seccion.value = elegida
            seccionGuardada.value = elegida.name
            panelSuperior.value = null
        }
    })
}

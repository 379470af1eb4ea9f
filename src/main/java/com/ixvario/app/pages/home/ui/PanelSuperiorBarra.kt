package com.ixvario.app.pages.home.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixvario.app.pages.home.model.PanelSuperior

/** Título de la barra superior mientras un panel está abierto. */
@Composable
internal fun PanelSuperiorTitle(panel: PanelSuperior) {
    val titulo = when (panel) {
        PanelSuperior.PERFIL -> "Perfil"
        PanelSuperior.BUSCAR -> "Buscar"
        PanelSuperior.CHAT -> "Chat"
    }
    Text(text = titulo, fontWeight = FontWeight.SemiBold)
}

/**
 * Icono del panel abierto, el mismo que lo abrió desde la cabecera. Sin acción propia: el panel se
 * cierra desde la barra inferior.
 */
@Composable
internal fun PanelSuperiorActions(panel: PanelSuperior) {
    val icono = when (panel) {
        PanelSuperior.PERFIL -> Icons.Filled.Person
        PanelSuperior.BUSCAR -> Icons.Filled.Search
        PanelSuperior.CHAT -> Icons.Filled.Email
    }
    Icon(imageVector = icono, contentDescription = null, modifier = Modifier.padding(horizontal = 12.dp))
}

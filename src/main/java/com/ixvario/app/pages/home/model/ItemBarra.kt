package com.ixvario.app.pages.home.model

import androidx.compose.ui.graphics.vector.ImageVector

/** Un botón de la barra inferior: a qué sección lleva y qué icono muestra. */
data class ItemBarra(val seccion: SeccionPrincipal, val icono: ImageVector)

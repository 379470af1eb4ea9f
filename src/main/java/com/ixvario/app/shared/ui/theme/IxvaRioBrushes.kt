package com.ixvario.app.shared.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object IxvaRioBrushes {
    /**
     * Stops are evenly spaced, so repeating NavyDeep keeps the top half flat and darkens only the
     * lower half.
     */
    val fondoApp = Brush.verticalGradient(listOf(NavyDeep, NavyDeep, Color(0xFF050D18)))
    /**
     * Equal stops paint a flat color.
     */
    val panel = Brush.linearGradient(listOf(SuperficiePlana, SuperficiePlana))
    val bordeBrillo = Brush.linearGradient(listOf(BordePlano, BordePlano))
    val botonPrimario = Brush.linearGradient(listOf(BotonPrimarioFondo, BotonPrimarioFondo))
    val chipActivo = Brush.linearGradient(listOf(ResaltadoPlano, ResaltadoPlano))
    val chipInactivo = Brush.linearGradient(listOf(SurfaceVariantApp, SurfaceVariantApp))
}

package com.ixvario.app.shared.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object IxvaRioBrushes {
    /**
     * Stops are evenly spaced, so repeating navyDeep keeps the top half flat and darkens only the
     * lower half.
     */
    val fondoApp = Brush.verticalGradient(listOf(navyDeep, navyDeep, Color(0xFF050D18)))
    /**
     * Equal stops paint a flat color.
     */
    val panel = Brush.linearGradient(listOf(superficiePlana, superficiePlana))
    val bordeBrillo = Brush.linearGradient(listOf(bordePlano, bordePlano))
    val botonPrimario = Brush.linearGradient(listOf(botonPrimarioFondo, botonPrimarioFondo))
    val chipActivo = Brush.linearGradient(listOf(resaltadoPlano, resaltadoPlano))
    val chipInactivo = Brush.linearGradient(listOf(SurfaceVariantApp, SurfaceVariantApp))
}

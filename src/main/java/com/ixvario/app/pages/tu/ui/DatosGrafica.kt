/*
 * Immutable bundle of chart values, x-axis labels, a maximum value and a subtitle string.
 */
package com.ixvario.app.pages.tu.ui

internal data class DatosGrafica(
    val valores: List<Float>,
    val etiquetasEjeX: List<String>,
    val maxValor: Float,
    val subtituloRango: String
)

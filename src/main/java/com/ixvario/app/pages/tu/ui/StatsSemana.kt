/*
 * Holds a Double, a Long and an Int total, each defaulting to zero, so StatsSemana() is all zeros.
 */
package com.ixvario.app.pages.tu.ui

internal data class StatsSemana(
    val kilos: Double = 0.0,
    val tiempoSeg: Long = 0L,
    val series: Int = 0
)

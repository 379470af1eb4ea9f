/*
 * Immutable snapshot holding a StatsSemana, per-week Float values, a set of dates, and two Int
 * counts.
 */
package com.ixvario.app.pages.tu.ui

import java.time.LocalDate

internal data class EstadisticasTu(
    val semana: StatsSemana,
    val kgPorSemana: List<Float>,
    val diasConEntreno: Set<LocalDate>,
    val rachaSemanas: Int,
    val entrenosEnRacha: Int
)

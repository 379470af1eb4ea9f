/*
 * Turns raw workout numbers into display strings: elapsed seconds become a clock or a compact
 * duration, summed kilograms become a tonnage label, and a timestamp becomes a short Spanish label
 * relative to today. The functions share no state, and calcularTonelajeKg returns kilograms as a
 * Double, the input formatearTonelaje takes.
 */
package com.ixvario.app.shared.lib

import com.ixvario.app.entities.session.model.SerieSesionDato
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

fun formatearCronometro(segundos: Long): String {
    val min = segundos / 60
    val seg = segundos % 60
    // Minutes are not capped at 59, so 3725 seconds gives 62:05; %02d only pads and never
    // truncates.
    return String.format("%02d:%02d", min, seg)
}

fun formatearDuracionEntrenamiento(segundos: Long): String = when {
    segundos < 60 -> "${segundos}s"
    else -> {
        val h = segundos / 3600
        // Leftover seconds are dropped from 60 onwards: 3725 gives h=1, m=2 and prints "1h 2 min",
        // 3600 prints "1h" and 90 prints "1 min".
        val m = (segundos % 3600) / 60
        when {
            h > 0 && m > 0 -> "${h}h $m min"
            h > 0 -> "${h}h"
            else -> "${m} min"
        }
    }
}

/** Suma de los kg de todas las series con datos (kg > 0 y reps > 0 o completada). */
fun calcularTonelajeKg(seriesPorEjercicio: Collection<List<SerieSesionDato>>): Double =
    seriesPorEjercicio.sumOf { series ->
        series
            .filter { serie -> serie.kg > 0 && (serie.reps > 0 || serie.completada) }
            .sumOf { serie -> serie.kg }
    }

fun formatearTonelaje(kg: Double): String = when {
    kg <= 0 -> "0 kg"
    // Whole values print without decimals, so 120.0 gives "120 kg"; other values get one decimal
    // with the default locale's separator, so 102.25 gives 102,3 or 102.3.
    kg == kg.toLong().toDouble() -> "${kg.toLong()} kg"
    else -> "${String.format("%.1f", kg)} kg"
}

/** Fecha/hora legible para tarjetas de registro ("Hoy a las HH:mm" o fecha corta). */
fun formatearFechaRegistroCorta(fechaHora: LocalDateTime): String {
    val hora = fechaHora.format(DateTimeFormatter.ofPattern("HH:mm"))
    return when {
        // Only the calendar date is compared with today from the device clock, so anything from
        // yesterday uses the dated Spanish pattern.
        fechaHora.toLocalDate() == LocalDate.now() -> "Hoy a las $hora"
        else -> fechaHora.format(DateTimeFormatter.ofPattern("d MMM 'a las' HH:mm", Locale("es", "ES")))
    }
}

/*
 * Converts rep counts and kilogram weights between numbers and text-field strings, and builds a
 * one-line "series x reps · kg" summary for an exercise. Zero, negative or unparseable input
 * becomes an empty string or 0/null. The summary prefers values from the planned series and falls
 * back to the flat reps and weight. It adds weight only when the catalog says the exercise needs
 * it.
 */
package com.ixvario.app.shared.lib

import com.ixvario.app.entities.ejercicio.api.EjerciciosCatalogo
import com.ixvario.app.entities.session.model.SeriePlanificada

fun repeticionesATexto(repeticiones: Int): String =
    if (repeticiones > 0) repeticiones.toString() else ""

fun pesoKgATexto(pesoKg: Double?): String {
    val p = pesoKg ?: return ""
    if (p <= 0.0) return ""
    // Whole weights drop the decimal part, so 80.0 becomes "80" while 82.5 stays "82.5".
    return if (p % 1.0 == 0.0) p.toInt().toString() else p.toString()
}

fun textoARepeticiones(texto: String): Int =
    texto.toIntOrNull()?.coerceAtLeast(0) ?: 0

fun textoAPesoKg(texto: String): Double? =
    texto.replace(',', '.').toDoubleOrNull()?.takeIf { it > 0.0 }

/** Formatea series / reps / kg de un ejercicio. */
fun formatearMetricasEjercicio(
    series: Int,
    repeticiones: Int,
    pesoKg: Double?,
    seriesPlan: List<SeriePlanificada>?,
    idEjercicio: Int,
): String {
    val usaPeso = idEjercicio > 0 && EjerciciosCatalogo.requierePeso(idEjercicio)

    // The first planned series with positive reps wins, so planned reps [0, 10, 12] give 10; with
    // no such series the flat repeticiones is used if positive.
    val reps = seriesPlan
        ?.takeIf { it.isNotEmpty() }
        ?.firstOrNull { it.repeticiones > 0 }
        ?.repeticiones
        ?: repeticiones.takeIf { it > 0 }

    var texto = when {
        reps != null && reps > 0 -> "$series x $reps"
        series > 0 -> "$series series"
        else -> "Sin series"
    }

    if (usaPeso) {
        val kgsPlan = seriesPlan.orEmpty().mapNotNull { serie -> serie.kg?.takeIf { it > 0.0 } }
        val kg = when {
            kgsPlan.isNotEmpty() && kgsPlan.distinct().size == 1 -> kgsPlan.first()
            // With several different planned weights the first is shown too, so [60.0, 70.0] shows
            // 60.
            kgsPlan.isNotEmpty() -> kgsPlan.first()
            pesoKg != null && pesoKg > 0.0 -> pesoKg
            else -> null
        }
        if (kg != null) {
            // If pesoKgATexto yields nothing, the raw Double text is used so the suffix is never
            // just " kg".
            texto += " · ${pesoKgATexto(kg).ifEmpty { kg.toString() }} kg"
        }
    }

    return texto
}

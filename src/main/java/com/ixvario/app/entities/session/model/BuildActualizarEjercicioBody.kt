/*
 * Builds the update-exercise body the same way as the add-exercise conversion: a non-empty plan
 * sets series to its size, and reps and weight to its first positive entries.
 */
package com.ixvario.app.entities.session.model

/** Construye el JSON de [ActualizarEjercicioApiBody] sincronizando números con [seriesPlan]. */
fun buildActualizarEjercicioBody(
    series: Int,
    repeticiones: Int,
    descansoSegundos: Int = 90,
    pesoKg: Double? = null,
    seriesPlan: List<SeriePlanificada>? = null
): ActualizarEjercicioApiBody {
    // An empty plan becomes null here and is sent as null.
    val planNonEmpty = seriesPlan?.takeIf { it.isNotEmpty() }
    val (numSeries, repsEf, kgEf) = if (planNonEmpty != null) {
        val n = planNonEmpty.size.coerceIn(1, 50)
        val rep = planNonEmpty.firstOrNull { it.repeticiones > 0 }?.repeticiones?.coerceAtLeast(1)
            ?: repeticiones.coerceAtLeast(1)
        // Weight comes from the first set with kg above zero; plan kg [null, 0.0] finds none and
        // keeps pesoKg.
        val kg = planNonEmpty.firstOrNull { (it.kg ?: 0.0) > 0.0 }?.kg ?: pesoKg
        Triple(n, rep, kg)
    } else {
        val n = series.coerceIn(1, 50)
        val rep = repeticiones.coerceAtLeast(1)
        Triple(n, rep, pesoKg)
    }
    return ActualizarEjercicioApiBody(
        series = numSeries,
        repeticiones = repsEf,
        descanso_segundos = descansoSegundos.coerceIn(0, 600),
        peso_kg = kgEf,
        series_plan = planNonEmpty
    )
}

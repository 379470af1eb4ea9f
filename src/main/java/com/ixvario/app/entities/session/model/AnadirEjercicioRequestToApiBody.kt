/*
 * Converts an add-exercise request into its API body, clamping counts and, when a non-empty series
 * plan exists, deriving series, reps and weight from it.
 */
package com.ixvario.app.entities.session.model

/**
 * Genera el body de la API. Sincroniza series/repeticiones/peso igual que buildActualizarEjercicioBody.
 */
fun AnadirEjercicioRequest.toApiBody(): AnadirEjercicioApiBody {
    val planNonEmpty = series_plan?.takeIf { it.isNotEmpty() }
    val (numSeries, repsEf, kgEf) = if (planNonEmpty != null) {
        val n = planNonEmpty.size.coerceIn(1, 50)
        // Uses the first planned set with positive reps, so plan reps [0, 10] gives 10; if every
        // set has zero, repeticiones is used, at least 1.
        val rep = planNonEmpty.firstOrNull { it.repeticiones > 0 }?.repeticiones?.coerceAtLeast(1)
            ?: repeticiones.coerceAtLeast(1)
        val kg = planNonEmpty.firstOrNull { (it.kg ?: 0.0) > 0.0 }?.kg ?: peso_kg
        Triple(n, rep, kg)
    } else {
        Triple(series.coerceIn(1, 50), repeticiones.coerceAtLeast(1), peso_kg)
    }
    return AnadirEjercicioApiBody(
        id_ejercicio = id_ejercicio,
        dia_semana = dia,
        series = numSeries,
        repeticiones = repsEf,
        descanso_segundos = descanso_segundos.coerceIn(0, 600),
        peso_kg = kgEf,
        series_plan = planNonEmpty
    )
}

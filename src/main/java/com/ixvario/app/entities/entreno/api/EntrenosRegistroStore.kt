/*
 * Keeps training-start records in process memory and hands out ids from a counter that starts at
 * 1.
 */
package com.ixvario.app.entities.entreno.api

import com.ixvario.app.entities.session.model.RegistroEntrenamientoInicio

object EntrenosRegistroStore {

    private var nextId = 1
    private val registros = mutableListOf<RegistroEntrenamientoInicio>()

    /**
     * Returns a new list sorted newest first by fechaEpochMs, so callers cannot change the stored
     * order.
     */
    fun todos(): List<RegistroEntrenamientoInicio> = registros.sortedByDescending { it.fechaEpochMs }

    fun anadir(registro: RegistroEntrenamientoInicio) {
        registros += registro
    }

    /**
     * Returns the current value and then increments it, so the first call gives 1.
     */
    fun nextId(): Int = nextId++
}

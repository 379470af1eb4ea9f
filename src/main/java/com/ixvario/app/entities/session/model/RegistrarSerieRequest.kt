/*
 * Identifies one set by exercise id, set number and repetitions; peso_kg defaults to null.
 */
package com.ixvario.app.entities.session.model

data class RegistrarSerieRequest(
    val id_ejercicio: Int,
    val serie: Int,
    val repeticiones: Int,
    val peso_kg: Double? = null
)

package com.ixvario.app.widgets.series_tabla.ui

/**
 * Una fila de la tabla. [kg] y [reps] se guardan como cadenas mutables.
 *
 * [completada] indica si la serie está marcada como completada.
 */
data class FilaSerie(
    val numero: Int,
    var kg: String = "",
    var reps: String = "",
    var completada: Boolean = false,
)

package com.ixvario.app.entities.user.model

/**
 * Every field has a default, so PerfilLocal() is an empty profile at level "principiante".
 */
data class PerfilLocal(
    val nombre: String = "",
    val apellidos: String = "",
    val email: String = "",
    val genero: String = "",
    val pesoKg: Double? = null,
    val alturaCm: Int? = null,
    val nivel: String = "principiante",
    val perfilCompleto: Boolean = false
) {
    /** Nombre y apellidos no vacios, unidos por un espacio, para mostrar. */
    val nombreMostrar: String
        get() = listOf(nombre, apellidos).filter { it.isNotBlank() }.joinToString(" ")
}

package com.ixvario.app.entities.session.model

/**
 * Datos del usuario en Firebase.
 * Todos los campos son opcionales.
 */
data class UsuarioFirebase(
    val id_usuario: String? = null,
    val nombre: String? = null,
    val email: String? = null,
    val genero: String? = null,
    val altura: Int? = null,
    val peso_actual: Double? = null,
    val nivel_experiencia: String? = null
)

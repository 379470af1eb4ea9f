package com.ixvario.app.entities.session.model

/**
 * Datos del formulario de registro: email y contraseña que se envían a Firebase Auth.
 */
data class RegistroRequest(
    val email: String,
    val password: String,
)

/*
 * Carries a user's id, name, email, token and an optional role that defaults to "usuario" when the
 * constructor omits it.
 */
package com.ixvario.app.entities.session.model

data class AuthResponse(
    val id_usuario: Int,
    val nombre: String,
    val email: String,
    val rol: String? = "usuario",
    val token: String
)

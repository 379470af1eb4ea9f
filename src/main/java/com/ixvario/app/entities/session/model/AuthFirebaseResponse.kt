package com.ixvario.app.entities.session.model

/** Respuesta del backend a la autenticación con Firebase. */
data class AuthFirebaseResponse(
    val token: String,
    val proveedor: String? = null,
    val mensaje: String? = null,
    val usuario: UsuarioFirebase? = null,
)

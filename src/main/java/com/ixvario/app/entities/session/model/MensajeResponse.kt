/*
 * Wraps a single mensaje string, which may be null.
 */
package com.ixvario.app.entities.session.model

data class MensajeResponse(
    val mensaje: String?,
)

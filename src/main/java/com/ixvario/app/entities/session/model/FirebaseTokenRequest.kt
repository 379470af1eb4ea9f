/*
 * Wraps a single required id_token string as a one-field request payload.
 */
package com.ixvario.app.entities.session.model

data class FirebaseTokenRequest(
    val id_token: String,
)

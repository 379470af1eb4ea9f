/*
 * Carries one optional id_rutina, which defaults to null when it is omitted.
 */
package com.ixvario.app.entities.session.model

data class IniciarEntrenoRequest(
    val id_rutina: Int? = null,
)

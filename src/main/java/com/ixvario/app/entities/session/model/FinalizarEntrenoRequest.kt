/*
 * Carries only optional notas, which stay null unless the caller passes them.
 */
package com.ixvario.app.entities.session.model

data class FinalizarEntrenoRequest(
    val notas: String? = null,
)

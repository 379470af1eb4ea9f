package com.ixvario.app.pages.rutina_catalogo.ui

/** Filtro por músculo: clave opcional y etiqueta. */
internal data class FiltroMusculo(
    val clave: String?,
    val etiqueta: String,
)

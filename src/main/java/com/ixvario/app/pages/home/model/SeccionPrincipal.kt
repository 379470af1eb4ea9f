/*
 * Lists the main navigation sections, each with its display title; declaration order fixes each
 * ordinal.
 */
package com.ixvario.app.pages.home.model

/**
 * Secciones de navegación principal.
 */
enum class SeccionPrincipal(val titulo: String) {
    INICIO("Inicio"),
    MAPAS("Mapas"),
    REGISTRAR("Registrar"),
    RUTINAS("Rutinas"),
    GRUPOS("Grupos"),
    TU("Tu"),
}

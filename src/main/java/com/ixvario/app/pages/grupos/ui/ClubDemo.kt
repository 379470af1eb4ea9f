/*
 * Holds display data for one club card; the member count is a String, and verificado defaults to
 * false unless given.
 */
package com.ixvario.app.pages.grupos.ui

import androidx.compose.ui.graphics.Color

internal data class ClubDemo(
    val nombre: String,
    val ubicacion: String,
    val miembros: String,
    val descripcionBanner: String,
    val verificado: Boolean = false,
    val colorBanner: Color,
)

package com.ixvario.app.pages.home.model

/**
 * Tipos de entrenamiento que la app registra.
 */
enum class TipoEntrenamiento(val etiqueta: String) {
    /**
     * With only FUERZA and CARDIO, an exhaustive when needs no else.
     */
    FUERZA("Fuerza"),
    CARDIO("Cardio");
}

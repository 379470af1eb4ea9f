package com.ixvario.app.widgets.rutinas_lista.ui

/**
 * Destino al que lleva una rutina de la lista.
 *
 * - [Gestion]: gestión de la rutina.
 * - [Registrar]: registro de la rutina.
 */
enum class RutinaListaDestino {
    /**
     * Declaration order fixes each entry's ordinal; reordering entries changes it.
     */
    Gestion,

    Registrar
}

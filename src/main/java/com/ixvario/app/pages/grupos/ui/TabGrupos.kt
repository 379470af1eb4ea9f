package com.ixvario.app.pages.grupos.ui

/** Pestañas de la sección Grupos. */
internal enum class TabGrupos(val titulo: String) {
    /**
     * Declaration order fixes each tab's ordinal and its position in entries.
     */
    EN_CURSO("En curso"),
    RETOS("Retos"),
    CLUBES("Clubes"),
}

/*
 * Enumerates six ranges, each carrying a short text label.
 */
package com.ixvario.app.pages.tu.ui

// === Progreso por rango ===
internal enum class RangoProgreso(val etiqueta: String) {
    /**
     * Labels need not match constant names: YTD carries "AAA".
     */
    D7("7D"), M1("1M"), M3("3M"), M6("6M"), YTD("AAA"), A1("1A")
}

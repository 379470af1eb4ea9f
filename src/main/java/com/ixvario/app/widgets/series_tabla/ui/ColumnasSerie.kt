package com.ixvario.app.widgets.series_tabla.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// ─── Dimensiones de las columnas ──────────────────────────────────────────────
// Compartidas entre los dos modos (sesión y plan). El modo sesión usa anchos
// más reducidos que el modo plan.
object ColumnasSerie {
    // Modo plan: anchos amplios, hueco generoso entre kg y repes.
    val anchoSerie: Dp = 40.dp
    val anchoPrevia: Dp = 44.dp
    val huecoKgRepes: Dp = 12.dp
    val anchoQuitar: Dp = 28.dp

    // Modo sesión: anchos reducidos.
    val anchoSerieSesion: Dp = 32.dp
    /**
     * 12 dp narrower than the plan-mode anchoPrevia (44 dp).
     */
    val anchoPreviaSesion: Dp = 32.dp
    val huecoKgRepesSesion: Dp = 10.dp
    /**
     * Same 28 dp as anchoQuitar in plan mode.
     */
    val anchoTickSesion: Dp = 28.dp

    // Alto fijo de las filas en cada modo.
    val altoFila: Dp = 48.dp
    /**
     * Session rows are 4 dp shorter than plan rows (44 vs 48).
     */
    val altoFilaSesion: Dp = 44.dp
}

/*
 * Enumerates three metrics, each paired with a fixed label string.
 */
package com.ixvario.app.pages.tu.ui

internal enum class MetricaProgreso(val etiqueta: String) { KILOS("Kilos"), TIEMPO("Tiempo"), SERIES("Series") }

/*
 * File-private no-op lambda that takes no arguments and returns Unit.
 */
package com.ixvario.app.pages.tu.ui

private val FilaFiltrosProgresoVacio: () -> Unit = {}

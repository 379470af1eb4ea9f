/*
 * Defines a reusable composable that draws a small 11 dp minus icon in RojoSuave, with the content
 * description "Quitar serie" for screen readers.
 */
package com.ixvario.app.widgets.series_tabla.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As a lambda value, it can be passed straight into any composable content slot.
 */
internal val iconoQuitarSerie: @Composable () -> Unit = {
	Icon(imageVector = Icons.Filled.Remove, contentDescription = "Quitar serie", modifier = Modifier.size(11.dp), tint = RojoSuave);
}

/*
 * Renders the add-exercise row of a lazy list, and tapping it navigates to the route
 * rutina/{id}/catalogo for the given routine id.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ixvario.app.shared.ui.components.FilaAnadirItem

@Composable
internal fun LazyItemScope.RutinaAnadirItem(nav: NavController, id: Int) {
    FilaAnadirItem("Añadir ejercicio", { nav.navigate("rutina/$id/catalogo") }, Modifier.padding(top = 4.dp))
}

/*
 * Renders one exercise of a routine as a clickable card whose body is the exercise row. The card's
 * click navigates to that exercise, and the row receives the same view model, routine id, nav and
 * shared confirmation state.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.ixvario.app.entities.session.model.RutinaEjercicio
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.theme.IxvaRioCard

// Card shown for one exercise of the routine in the lazy list.
internal class RutinaDetalleItemContent(
    private val items: List<RutinaEjercicio>,
    private val nav: NavController,
    private val id: Int,
    private val vm: AppViewModel,
    private val confirmarBorrarId: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list's count over this same list, so it stays in range; a list
        // shorter than that count would make get throw.
        val re = items[index]
        // The click action is built per item from nav, the routine id and this exercise, so each
        // card opens its own exercise.
        IxvaRioCard(
            modifier = Modifier.fillMaxWidth(),
            onClick = NavigateEjercicioAction(nav, id, re)
        ) { RutinaEjercicioFila(re, vm, id, nav, confirmarBorrarId) }
    }
}

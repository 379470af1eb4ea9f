/*
 * Fills a lazy list with one card per exercise of the routine detail, followed by a single add
 * entry at the end. Each card is built by RutinaDetalleItemContent from the same list, nav, vm,
 * routine id and shared confirmarBorrarId state.
 */
package com.ixvario.app.pages.rutina_detalle.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.ixvario.app.entities.session.model.RutinaDetalle
import com.ixvario.app.features.entrenamiento.model.AppViewModel

internal class RutinaDetalleLazyContent(
    private val detalle: RutinaDetalle,
    private val nav: NavController,
    private val id: Int,
    private val vm: AppViewModel,
    private val confirmarBorrarId: MutableState<Int?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Read once so count, key and itemContent all index the same list reference.
        val items = detalle.ejercicios
        // Stable keys let Compose keep each row's state when exercises are removed; keys must be
        // unique, since duplicate keys make the lazy list throw.
        scope.items(
            count = items.size,
            // Each exercise row is keyed by its own id
            key = { index -> items[index].id_rutina_ejercicio },
            contentType = { null },
            itemContent = { index ->
                RutinaDetalleItemContent(
                    items,
                    nav,
                    id,
                    vm,
                    confirmarBorrarId,
                ).invoke(this, index)
            },
        )
        // Added after the loop, so the add entry always comes last: three exercises give four
        // items, and an empty routine still shows it.
        scope.item { RutinaAnadirItem(nav, id) }
    }
}

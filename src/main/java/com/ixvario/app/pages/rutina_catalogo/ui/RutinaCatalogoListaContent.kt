/*
 * Builds the exercise catalog's lazy list from the current search text, the recent exercises and
 * the filtered exercises. When the search is blank and there are recent exercises, it first emits
 * a "Recientes" header, one row per recent exercise and a divider, then one row per filtered
 * exercise. All rows share one selection state, compared by exercise id. Tapping a row or its info
 * action clears focus, hides the keyboard and then stores that exercise as selected.
 */
package com.ixvario.app.pages.rutina_catalogo.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.ixvario.app.entities.session.model.Ejercicio
import com.ixvario.app.shared.ui.theme.textoSuave

/**
 * Contenido del LazyColumn del catálogo: recientes (solo con la búsqueda vacía) y filtrados.
 */
internal class RutinaCatalogoListaContent(
    private val recientes: List<Ejercicio>,
    private val busquedaState: MutableState<String>,
    private val seleccionadoState: MutableState<Ejercicio?>,
    private val focusManager: FocusManager,
    private val teclado: SoftwareKeyboardController?,
    private val filtradosState: State<List<Ejercicio>>,
) : (LazyListScope) -> Unit {

    /**
     * Reads the state values while the list is being built, so the sections shown follow the
     * current search and filter results.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        val busquedaVacia = busquedaState.value.isBlank()
        if (busquedaVacia && recientes.isNotEmpty()) {
            // Cabecera de la sección de recientes.
            lazyColumn.item {
                LabelSeccionCatalogo(
                    "Recientes",
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 8.dp, top = 4.dp, bottom = 4.dp),
                )
            }
            // Keys get a "reciente_" prefix so they cannot clash with the bare ids used in the
            // filtered section below; for id 7 the keys are "reciente_7" and 7.
            lazyColumn.items(
                recientes,
                key = { "reciente_${it.id_ejercicio}" },
            ) { e ->
                FilaEjercicioCatalogo(
                    ejercicio = e,
                    seleccionado = seleccionadoState.value?.id_ejercicio ==
                        e.id_ejercicio,
                    onSeleccionar = {
                        focusManager.clearFocus()
                        teclado?.hide()
                        seleccionadoState.value = e
                    },
                    onInfo = {
                        focusManager.clearFocus()
                        teclado?.hide()
                        seleccionadoState.value = e
                    },
                )
            }
            lazyColumn.item {
                HorizontalDivider(
                    Modifier.padding(vertical = 4.dp),
                )
            }
        }
        val ejercicios = filtradosState.value
        // Every filtered exercise keeps its item and key, but with a blank search any exercise
        // also in recientes draws nothing. Example: recientes {3, 5} and filtered {1, 3, 5, 8}
        // give visible filtered rows 1 and 8.
        lazyColumn.items(
            ejercicios,
            key = { it.id_ejercicio },
        ) { e ->
            // Con la búsqueda vacía los recientes ya se muestran arriba; no se repiten aquí.
            if (busquedaState.value.isBlank() && recientes.any { it.id_ejercicio == e.id_ejercicio }) return@items
            FilaEjercicioCatalogo(
                ejercicio = e,
                seleccionado = seleccionadoState.value?.id_ejercicio == e.id_ejercicio,
                onSeleccionar = {
                    focusManager.clearFocus()
                    teclado?.hide()
                    seleccionadoState.value = e
                },
                onInfo = {
                    focusManager.clearFocus()
                    teclado?.hide()
                    seleccionadoState.value = e
                },
            )
        }
    }
}

/**
 * Section label in the muted text colour and labelMedium style, used for the recent-exercises
 * header.
 */
@Composable
private fun LabelSeccionCatalogo(texto: String, modifier: Modifier = Modifier) {
    Text(texto, color = textoSuave, style = MaterialTheme.typography.labelMedium, modifier = modifier)
}

/*
 * Builds the body of the exercise catalogue screen as a composable function object that the caller
 * invokes with its content padding. It keeps no state of its own: the caller owns every
 * MutableState and State holder, and this class reads and writes them directly. The search field
 * writes busqueda, and the muscle dropdown writes filtroMusculo and clears seleccionado. The list
 * at the bottom is handed recientes, busqueda, seleccionado, filtrados and the focus and keyboard
 * handles through RutinaCatalogoListaContent.
 */
package com.ixvario.app.pages.rutina_catalogo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ixvario.app.entities.session.model.Ejercicio
import com.ixvario.app.entities.session.model.EjercicioBorrador
import com.ixvario.app.shared.lib.ValidacionEntrada
import com.ixvario.app.shared.ui.theme.IxvaRioCampo
import com.ixvario.app.shared.ui.theme.navyPanel
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

internal class RutinaCatalogoContenido(
    val busqueda: MutableState<String>,
    val modoNuevo: Boolean,
    val menuMusculos: MutableState<Boolean>,
    val focusManager: FocusManager,
    val teclado: SoftwareKeyboardController?,
    val filtroMusculo: MutableState<FiltroMusculo>,
    val seleccionado: MutableState<Ejercicio?>,
    val borrador: State<List<EjercicioBorrador>>,
    val recientes: List<Ejercicio>,
    val filtrados: State<List<Ejercicio>>,
) : @Composable ((PaddingValues) -> Unit) {

    /**
     * The caller supplies innerPad. It is applied before fillMaxSize and the 16dp side padding, so
     * content stays clear of the container's bars and the side inset is added on top of it.
     */
    @Composable
    override fun invoke(innerPad: PaddingValues) {
        Column(
            modifier = Modifier
                .padding(innerPad)
                .fillMaxSize()
                .padding(horizontal = 16.dp)
        ) {

            // Each change is stored straight into busqueda. ValidacionEntrada.filtrarBusqueda is
            // passed to IxvaRioCampo as its input filter.
            IxvaRioCampo(
                value = busqueda.value,
                onValueChange = { busqueda.value = it },
                etiqueta = "Buscar ejercicio",
                iconoInicio = {
                    Icon(Icons.Filled.Search, contentDescription = null)
                },
                filtrarEntradaSegura = ValidacionEntrada::filtrarBusqueda,
            )

            // The Box wraps both the filter row and the DropdownMenu, so the menu is anchored to
            // this row's bounds.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp, bottom = 8.dp)
            ) {

                // clip comes before clickable and background, so both the touch ripple and the
                // panel colour follow the 12dp rounded corners.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .clickable {
                            // Hide the keyboard before opening the muscle menu
                            focusManager.clearFocus(true)
                            // When no keyboard controller is available, teclado is null and only
                            // the focus clearing above takes effect.
                            teclado?.hide()
                            menuMusculos.value = true
                        }
                        .background(navyPanel)
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {

                    Text(
                        text = "Musculos",
                        color = textoClaro,
                        style = MaterialTheme.typography.titleSmall
                    )

                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The current filter label is limited to one line with an ellipsis, so a
                        // long label cannot push the dropdown arrow out of the row.
                        Text(
                            text = filtroMusculo.value.etiqueta,
                            color = textoClaro,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.labelLarge
                        )

                        Icon(
                            Icons.Filled.ArrowDropDown,
                            contentDescription = null,
                            tint = textoSuave
                        )
                    }
                }

                // The menu's visibility depends only on menuMusculos, and a tap outside the menu
                // sets it back to false.
                DropdownMenu(
                    expanded = menuMusculos.value,
                    onDismissRequest = { menuMusculos.value = false }
                ) {

                    // Picking a filter also sets seleccionado to null, so an exercise chosen under
                    // the previous filter does not stay selected. Focus is cleared and the
                    // keyboard hidden here too, as the row click does.
                    filtrosMusculo.forEach { filtro ->
                        DropdownMenuItem(
                            text = {
                                Text(filtro.etiqueta)
                            },
                            onClick = {
                                filtroMusculo.value = filtro
                                menuMusculos.value = false
                                seleccionado.value = null
                                focusManager.clearFocus(true)
                                teclado?.hide()
                            }
                        )
                    }
                }
            }

            // The count line appears only in new mode with a non-empty draft. For example, a draft
            // of 3 entries shows "3 ejercicio(s) en este entrenamiento"; an empty draft shows
            // nothing.
            if (
                modoNuevo &&
                borrador.value.isNotEmpty()
            ) {
                Text(
                    text =
                        "${borrador.value.size} ejercicio(s) en este entrenamiento",
                    color = textoClaro,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(bottom = 6.dp)
                )
            }

            // weight(1f) gives the list whatever height remains below the header rows, and
            // imePadding shrinks it while the keyboard is showing. A new
            // RutinaCatalogoListaContent is built on each recomposition from the same shared
            // holders.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .imePadding(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                content = RutinaCatalogoListaContent(recientes, busqueda, seleccionado, focusManager, teclado, filtrados)
            )
        }
    }
}

/*
 * Renders one row of the rutinas list. It takes the rutina at the given index and reads its
 * thumbnails and summary from two shared state maps, keyed by id_rutina. It then shows a clickable
 * card whose click goes to RutinaClickAction with the current destino. In Registrar mode the
 * selected rutina's row gets a border. In Gestion mode a three-dot dropdown offers edit, delete,
 * sessions, progress and share. Its Eliminar entry passes the shared confirmarBorrar state to
 * ConfirmarBorrarRutinaAction, and BorrarRutinaAction and CancelarBorrarAction later reset that
 * same state to null.
 */
package com.ixvario.app.widgets.rutinas_lista.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ixvario.app.entities.session.model.Rutina
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.theme.IxvaRioCard
import com.ixvario.app.shared.ui.theme.acentoInteractivo
import com.ixvario.app.shared.ui.theme.errorState
import com.ixvario.app.shared.ui.theme.navyElevated

// Contenido de cada elemento de la lista de rutinas de RutinasListaContent.kt.

internal class RutinaItemContent(
    private val items: List<Rutina>,
    private val rutinaSeleccionadaId: Int?,
    private val destino: RutinaListaDestino,
    private val miniaturas: State<Map<Int, List<String>>>,
    private val resumenes: State<Map<Int, String>>,
    private val onAntesDeNavegar: () -> Unit,
    private val vm: AppViewModel,
    private val nav: NavController,
    private val onRutinaSeleccionada: ((Int) -> Unit)?,
    private val confirmarBorrar: MutableState<Int?>,
    private val context: Context,
) {

    @Composable

            operator fun invoke(scope: LazyItemScope, index: Int) {
                // index must lie within items, or this lookup throws; the lazy list's item count
                // has to match items.size.
                val rutina = items[index]
                // A rutina with no entry in the thumbnails map gets an empty list, so its card
                // still renders, just without images.
                val thumbs = miniaturas.value[rutina.id_rutina].orEmpty()
                // Keyed on id_rutina so the menu state starts closed again when this slot shows a
                // different rutina, for example after a deletion shifts later rows up by one
                // index.
                val menuAbierto = remember(rutina.id_rutina) { mutableStateOf(false) }
                // A null rutinaSeleccionadaId never equals an id, so no row is marked; the flag is
                // only used for the Registrar border below.
                val seleccionada = rutinaSeleccionadaId == rutina.id_rutina
                // With no summary, this fallback text is shown and is also what Compartir shares.
                val resumenRutina = resumenes.value[rutina.id_rutina] ?: "Sin ejercicios"

                // Outside Registrar-with-selection the plain Modifier adds nothing, so the row's
                // layout is the same as with no border.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (destino == RutinaListaDestino.Registrar && seleccionada)
                                Modifier.border(2.dp, acentoInteractivo, RoundedCornerShape(4.dp))
                            else Modifier
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // weight(1f) lets the card take all width left over after the menu button;
                    // with no button, as outside Gestion, it fills the row.
                    IxvaRioCard(
                        modifier = Modifier.weight(1f),
                        onClick = RutinaClickAction(onAntesDeNavegar, vm, rutina, destino, nav, onRutinaSeleccionada)
                    ) {
                        // The card's own scope is passed on with this, so RutinaCardContent lays
                        // out inside it.
                        RutinaCardContent(thumbs, rutina, resumenRutina).Content(this)
                    }


                    // Only Gestion mode gets the options menu; other destinos show just the card.
                    if (destino == RutinaListaDestino.Gestion) {
                        Box(
                            modifier = Modifier.wrapContentSize(Alignment.CenterEnd),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The open action and the DropdownMenu below share menuAbierto, so
                            // setting it true here expands the menu on recomposition.
                            IconButton(onClick = RutinaMenuOpen(menuAbierto)) {
                                Icon(Icons.Default.MoreVert, "Opciones")
                            }
                            // Tapping outside the menu goes through RutinaMenuClose, which gets
                            // the same menuAbierto state.
                            DropdownMenu(
                                expanded = menuAbierto.value,
                                onDismissRequest = RutinaMenuClose(menuAbierto),
                                modifier = Modifier.background(navyElevated)
                            ) {
                                // Every menu action closes the menu first.
                                TextButton(onClick = RutinaEdit(onAntesDeNavegar, vm, rutina, nav, menuAbierto)) {
                                    Text("Editar / Ver", color = MaterialTheme.colorScheme.onSurface)
                                }

                                // Eliminar only passes confirmarBorrar on to
                                // ConfirmarBorrarRutinaAction; deleting itself runs in
                                // BorrarRutinaAction.
                                TextButton(onClick = ConfirmarBorrarRutinaAction(rutina, menuAbierto, confirmarBorrar)) {
                                    Text("Eliminar", color = errorState)
                                }
                                // Data is prepared before navigating.
                                TextButton(onClick = {
                                    menuAbierto.value = false
                                    vm.cargarHistorial()
                                    nav.navigate("progreso")
                                }) { Text("Sesiones", color = MaterialTheme.colorScheme.onSurface) }
                                // Sesiones and Progreso both navigate to the "progreso" route;
                                // they differ only in the load called first, cargarHistorial or
                                // cargarProgreso.
                                TextButton(onClick = {
                                    menuAbierto.value = false

                                    vm.cargarProgreso()

                                    nav.navigate("progreso")
                                }) { Text("Progreso", color = MaterialTheme.colorScheme.onSurface) }
                                // Only the name and summary text are shared, not the rutina itself.
                                TextButton(onClick = RutinaShare(context, rutina, resumenRutina, menuAbierto)) {
                                    // The shared text uses resumenRutina as computed above, so a
                                    // rutina with no summary shares the "Sin ejercicios" fallback.
                                    Text("Compartir", color = MaterialTheme.colorScheme.onSurface)
                                }
                            }
                        }
                    }
                }
            }
    }

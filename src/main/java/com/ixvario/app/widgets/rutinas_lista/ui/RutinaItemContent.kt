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

// Contenido de cada elemento de la lista de rutinas de RutinasScreen.kt.

internal class RutinaItemContent(
    private val items: List<Rutina>,
    private val rutinaSeleccionadaId: Int?,
    private val destino: RutinaListaDestino,
    private val miniaturas: State<Map<Int, List<EjercicioBase>>>,
    private val resumenes: State<Map<Int, String>>,
    private val onAntesDeNavegar: () -> Unit,
    private val vm: AppViewModel,
    private val nav: NavController,
    private val onRutinaSeleccionada: (Rutina) -> Unit,
    private val confirmarBorrar: MutableState<Int?>,
    private val context: Context,
) {

    /**
     * Called once per list row; index must be within items, otherwise items[index] throws.
     */
    @Composable

            operator fun invoke(scope: LazyItemScope, index: Int) {
                val rutina = items[index]
                // A rutina with no loaded thumbnails gets an empty list, never null.
                val thumbs = miniaturas.value[rutina.id_rutina].orEmpty()
                // Keyed by rutina id, so the open menu state resets when a different rutina is
                // shown at this position.
                val menuAbierto = remember(rutina.id_rutina) { mutableStateOf(false) }
                val seleccionada = rutinaSeleccionadaId == rutina.id_rutina
                // With no summary, this fallback text is shown and is also what Compartir copies.
                val resumenRutina = resumenes.value[rutina.id_rutina] ?: "Sin ejercicios"

                // The selection border appears only in Registrar mode; the other modes never
                // highlight a row.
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
                    // onAntesDeNavegar runs for every mode, including Registrar, which does not
                    // navigate.
                    IxvaRioCard(
                        modifier = Modifier.weight(1f),
                        onClick = {
                            onAntesDeNavegar()
                            when (destino) {
                                RutinaListaDestino.Gestion -> {
                                    // The id is stored on the view model before navigating, so it
                                    // is already set when the edit route opens.
                                    vm.rutinaSeleccionadaId = rutina.id_rutina
                                    nav.navigate("editar_rutina")
                                }
                                RutinaListaDestino.Iniciar -> {
                                    vm.rutinaSeleccionadaId = rutina.id_rutina
                                    vm.iniciarEntrenamiento(rutina)
                                }
                                RutinaListaDestino.Registrar -> onRutinaSeleccionada(rutina)
                            }
                        }
                    ) {
                        RutinaCardContent(thumbs, rutina, resumenRutina)
                    }


                    // The options menu exists only in Gestion mode.
                    if (destino == RutinaListaDestino.Gestion) {
                        Box(
                            modifier = Modifier.wrapContentSize(Alignment.CenterEnd),
                            contentAlignment = Alignment.TopStart
                        ) {
                            IconButton(onClick = { menuAbierto.value = true }) {
                                Icon(Icons.Default.MoreVert, "Opciones")
                            }
                            DropdownMenu(
                                expanded = menuAbierto.value,
                                onDismissRequest = { menuAbierto.value = false },
                                modifier = Modifier.background(navyElevated)
                            ) {
                                // Every menu action closes the menu first. The view model picks
                                // which callback runs.
                                TextButton(onClick = {
                                    menuAbierto.value = false
                                    vm.onRutinaCompartidaClick(
                                        rutinaEnPreparacion = rutina,
                                        onAntesDeNavegar = onAntesDeNavegar,
                                        onAbrirEditor = { r ->
                                            vm.preparar_edicion_rutina(rutina.id_rutina.toString())
                                            vm.rutinaSeleccionadaId = r.id_rutina
                                            nav.navigate("editar_rutina")
                                        },
                                        onCrearCopiaYAbrir = { rCop, rCompartidaId ->
                                            vm.compartida_origen_nombre = rCop.nombre
                                            vm.preparar_edicion_rutina(rCompartidaId.toString())
                                            val nuevo = vm.crear_rutina_en_blanco(rCop.nombre,rCop.descripcion,rCop.es_compartida)
                                            vm.nueva_rutina_desde_compartida = nuevo
                                            vm.rutinaSeleccionadaId = nuevo.id_rutina
                                            nav.navigate("editar_rutina")
                                        }
                                    )
                                }) { Text("Editar / Ver", color = MaterialTheme.colorScheme.onSurface) }

                                // This only records the id awaiting confirmation. Deletion happens
                                // in BorrarRutinaAction, and CancelarBorrarAction discards the id.
                                TextButton(onClick = {
                                    menuAbierto.value = false
                                    confirmarBorrar.value = rutina.id_rutina
                                }) { Text("Eliminar", color = errorState) }
                                // Data is prepared and the id set before navigating.
                                TextButton(onClick = {
                                    menuAbierto.value = false
                                    vm.prepararRutinasensesiones()
                                    vm.rutinaSeleccionadaId = rutina.id_rutina
                                    nav.navigate("historial_rutina")
                                }) { Text("Sesiones", color = MaterialTheme.colorScheme.onSurface) }
                                TextButton(onClick = {
                                    menuAbierto.value = false

                                    vm.prepararRutinasprogreso()
                                    vm.rutinaSeleccionadaId = rutina.id_rutina

                                    nav.navigate("progreso")
                                }) { Text("Progreso", color = MaterialTheme.colorScheme.onSurface) }
                                // The message is set before copying. Only the summary text is
                                // copied, not the rutina itself.
                                TextButton(onClick = {
                                    menuAbierto.value = false
                                    vm.msgCopiado = "Rutina compartida"
                                    vm.copiarAlPortapapeles(context, resumenRutina)

                                }) {
                                    Text("Compartir", color = MaterialTheme.colorScheme.onSurface)
                                }
                            }
                        }
                    }
                }
            }
    }

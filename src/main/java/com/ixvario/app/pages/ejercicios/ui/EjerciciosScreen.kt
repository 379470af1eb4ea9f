/*
 * A Compose screen that lists the exercise catalogue under a row of group filter chips. Tapping a
 * chip stores its group in local state, which relaunches an effect that asks the view model to
 * load that group. The list shown is whatever the view model's `ejercicios` flow holds, and each
 * row opens that exercise's detail route.
 */
package com.ixvario.app.pages.ejercicios.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ixvario.app.entities.session.model.Ejercicio
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.pages.rutina_catalogo.ui.FilaEjercicioCatalogo
import com.ixvario.app.shared.ui.theme.IxvaRioChip
import com.ixvario.app.shared.ui.theme.IxvaRioScaffold

@Composable
fun EjerciciosScreen(
    vm: AppViewModel,
    nav: NavController
) {
    // The screen does no filtering of its own; it recomposes with whatever list the view model
    // publishes.
    val lista by vm.ejercicios.collectAsState()
    // Stays null until the first chip tap. Tapping the chip that is already selected sets the same
    // value, so the effect keyed on grupo does not run again.
    var grupo by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so this runs once each time the screen enters composition, before any group
    // is picked.
    LaunchedEffect(Unit) { vm.asegurarCatalogoCargado() }
    // "Todos" pide el catálogo entero como grupo vacío: como grupo, "Todos" no da ningún ejercicio,
    // y con null la carga se omitiría porque ya hay datos.
    LaunchedEffect(grupo) { if (grupo != null) vm.cargarEjercicios(if (grupo == "Todos") "" else grupo!!) }

    IxvaRioScaffold(
        titulo     = "Catalogo de ejercicios",
        onBack     = { nav.popBackStack() }
    ) { pad ->
        val grupos = listOf("Todos", "pecho", "espalda", "piernas",
            "hombros", "biceps", "triceps", "abdominales", "cardio")
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top
        ) {
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                grupos.forEach { g ->
                    // "Todos" counts as selected while no group filter is set
                    val sel = (g == "Todos" && grupo == null) || g == grupo
                    IxvaRioChip(
                        texto        = g.replaceFirstChar { it.uppercase() },
                        seleccionado = sel,
                        onClick  = { grupo = g }
                    )
                }
            }

            LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                ejerciciosContenido(lista, nav)
            }
        }
    }
}

/** Una fila por ejercicio; tocarla abre su detalle. */
private fun LazyListScope.ejerciciosContenido(lista: List<Ejercicio>, nav: NavController) {
    // Keys tie each row to its exercise id across reloads; Compose throws if two items share a
    // key.
    items(lista, key = { it.id_ejercicio }) { ej ->
        val abrirDetalle = { nav.navigate("ejercicio/${ej.id_ejercicio}") }
        FilaEjercicioCatalogo(ej, seleccionado = false, onSeleccionar = abrirDetalle, onInfo = abrirDetalle)
    }
}

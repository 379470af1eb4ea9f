package com.ixvario.app.widgets.home_rutinas.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.ui.theme.IxvaRioTitulo
import com.ixvario.app.widgets.rutinas_lista.ui.RutinaListaDestino
import com.ixvario.app.widgets.rutinas_lista.ui.RutinasListaContent

// ───── Sección Rutinas ─────
// Lista de gestión: abrir, editar, borrar, compartir y crear rutinas. [onAntesDeNavegar] corre
// antes de salir de la home hacia otra pantalla.
@Composable
fun HomeRutinasSeccion(nav: NavController, appVm: AppViewModel, onAntesDeNavegar: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp)) {
        IxvaRioTitulo("Rutinas", subtitulo = "Tus entrenamientos guardados")
        RutinasListaContent(
            vm = appVm,
            nav = nav,
            destino = RutinaListaDestino.Gestion,
            onAntesDeNavegar = onAntesDeNavegar,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

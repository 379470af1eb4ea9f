/*
 * Collects the user's first profile (name, surnames, gender, weight, height and level) and submits
 * it through the view model. Form fields are local Compose state, prefilled from the stored
 * profile flow whenever it emits. Each edit passes through a ValidacionPerfil filter and clears
 * any local error. Pressing the button validates the whole form first, and only on success hands
 * the raw strings to enviar, which parses the numbers and calls completarOnboarding. The view
 * model's state supplies the loading flag and any server-side error shown above the button.
 */
package com.ixvario.app.pages.onboarding.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixvario.app.entities.user.model.PerfilLocal
import com.ixvario.app.features.auth.model.AuthViewModel
import com.ixvario.app.shared.lib.ValidacionPerfil
import com.ixvario.app.shared.ui.components.SelectorGeneroChips
import com.ixvario.app.shared.ui.components.SelectorNivelCajas
import com.ixvario.app.shared.ui.theme.IxvaRioBackground
import com.ixvario.app.shared.ui.theme.IxvaRioBotonPrimario
import com.ixvario.app.shared.ui.theme.IxvaRioCampo
import com.ixvario.app.shared.ui.theme.IxvaRioPanel
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

@Composable
fun OnboardingScreen(vm: AuthViewModel) {

    // Provides cargando, which drives the button label and enabled flag, and error, which takes
    // precedence over local validation messages.
    val state by vm.state.collectAsState()
    // The empty initial PerfilLocal lets the first composition run before the flow emits; the
    // prefill effect sees it too, but its blank and null fields change nothing.
    val perfil by vm.perfilFlow.collectAsState(
        initial = PerfilLocal()
    )
    val focusManager = LocalFocusManager.current

    // Held with remember, so the values survive recomposition; they are plain strings until enviar
    // parses them.
    var nombre     by remember { mutableStateOf("") }
    var apellidos  by remember { mutableStateOf("") }
    var genero     by remember { mutableStateOf("") }
    var peso       by remember { mutableStateOf("") }
    var altura     by remember { mutableStateOf("") }
    // Starts at "principiante" so the level selector already has a choice when no stored level
    // exists.
    var nivel      by remember { mutableStateOf("principiante") }
    // Holds the message from validarCuestionario; every field edit or selection resets it to null.
    var errorLocal by remember { mutableStateOf<String?>(null) }

    // Runs again on each new perfil value and copies only usable fields, so a later emission
    // overwrites what the user typed for those fields. Blank text and null or non-positive numbers
    // are skipped, for example pesoKg 0 leaves peso untouched.
    LaunchedEffect(perfil) {
        if (perfil.nombre.isNotBlank())    nombre    = perfil.nombre
        if (perfil.apellidos.isNotBlank()) apellidos = perfil.apellidos
        if (perfil.genero.isNotBlank())    genero    = perfil.genero
        // The stored number is shown through toString, so the field holds that text form until the
        // user edits it.
        perfil.pesoKg?.takeIf { it > 0 }?.let { peso   = it.toString() }
        perfil.alturaCm?.takeIf { it > 0 }?.let { altura = it.toString() }
        if (perfil.nivel.isNotBlank())     nivel     = perfil.nivel
    }

    IxvaRioBackground {
        // Columna con scroll habilitado para que siempre se pueda navegar
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 20.dp)
        ) {
            Text("Cuéntanos un poco sobre ti", color = textoClaro, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text("Desplazate hacia abajo y completa todos los campos", color = textoSuave, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(20.dp))

            IxvaRioPanel(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text("Como te llamas?", color = textoClaro, fontWeight = FontWeight.SemiBold)
                    IxvaRioCampo(
                        value = nombre,
                        onValueChange = { nombre = ValidacionPerfil.filtrarNombre(it); errorLocal = null },
                        etiqueta = "Nombre"
                    )
                    IxvaRioCampo(
                        value = apellidos,
                        onValueChange = {
                            apellidos = ValidacionPerfil.filtrarApellidos(it)
                            errorLocal = null
                        },
                        etiqueta = "Apellidos"
                    )

                    Spacer(Modifier.height(4.dp))
                    Text("Género", color = textoClaro, fontWeight = FontWeight.SemiBold)
                    SelectorGeneroChips(
                        seleccionado = genero,
                        onSeleccionar = { genero = it; errorLocal = null }
                    )

                    IxvaRioCampo(
                        value = peso,
                        onValueChange = { peso = ValidacionPerfil.filtrarPeso(it); errorLocal = null },
                        etiqueta = "Peso (kg)"
                    )
                    IxvaRioCampo(
                        value = altura,
                        onValueChange = { altura = ValidacionPerfil.filtrarAlturaCm(it); errorLocal = null },
                        etiqueta = "Altura (cm)"
                    )

                    Spacer(Modifier.height(4.dp))
                    Text("Cual es tu nivel?", color = textoClaro, fontWeight = FontWeight.SemiBold)
                    Text("Elige el que mejor te describa", color = textoSuave, fontSize = MaterialTheme.typography.bodySmall.fontSize)
                    SelectorNivelCajas(
                        seleccionado = nivel,
                        onSeleccionar = { nivel = it; errorLocal = null }
                    )
                }
            }

            // Only one message is shown, and a view-model error hides a local one until the view
            // model clears it.
            val errorMostrar = state.error ?: errorLocal
            errorMostrar?.let {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }

            Spacer(Modifier.height(24.dp))
            // While cargando is true, the button is disabled and reads "Guardando...", so a save
            // in progress cannot be started twice.
            IxvaRioBotonPrimario(
                texto = if (state.cargando) "Guardando..." else "Empezar",
                onClick = {
                    ocultarTeclado(focusManager)
                    val errorValid = ValidacionPerfil.validarCuestionario(
                        nombre, apellidos, genero, peso, altura, nivel
                    )
                    if (errorValid != null) {
                        // On failure, the message is stored and the handler returns early, so
                        // enviar is never reached with invalid input.
                        errorLocal = errorValid
                        return@IxvaRioBotonPrimario
                    }
                    errorLocal = null
                    enviar(vm, peso, altura, focusManager, nombre, apellidos, genero, nivel)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.cargando
            )
            Spacer(Modifier.height(32.dp))
        }
    }
}

private fun ocultarTeclado(focusManager: FocusManager) {
    // Dropping focus from the active text field dismisses the soft keyboard.
    focusManager.clearFocus()
}

/**
 * Parses the numeric fields and builds the onboarding payload; parameter order differs from the
 * payload's field order.
 */
private fun enviar(
    vm: AuthViewModel,
    peso: String,
    altura: String,
    focusManager: FocusManager,
    nombre: String,
    apellidos: String,
    genero: String,
    nivel: String
) {
    // A comma is accepted as decimal separator, so "72,5" becomes 72.5; unparseable text returns
    // silently, with no error set and no call made.
    val pesoKg = peso.replace(',', '.').toDoubleOrNull() ?: return
    // Height must be a whole number: "175" gives 175, while "175.5" gives null and ends the call.
    val alturaCm = altura.toIntOrNull() ?: return
    ocultarTeclado(focusManager)
    // Names are trimmed of surrounding spaces, while gender and level are sent exactly as
    // selected.
    vm.completarOnboarding(
        AuthViewModel.DatosOnboarding(
            nombre = nombre.trim(),
            apellidos = apellidos.trim(),
            genero = genero,
            pesoKg = pesoKg,
            alturaCm = alturaCm,
            nivel = nivel
        )
    )
}

/*
 * Renders the sign-up form: email and password live in local Compose state, each edit is passed
 * through a ValidacionEntrada filter before it is stored, and "Continuar" sends both to
 * AuthViewModel.registro as a RegistroRequest. The ViewModel's state flows back through
 * collectAsState and controls the error text, the button label and which controls are enabled. The
 * Google button sends its ID token or error message to the same ViewModel, and the link at the
 * bottom swaps this screen for login.
 */
package com.ixvario.app.pages.registro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ixvario.app.entities.session.model.RegistroRequest
import com.ixvario.app.features.auth.model.AuthViewModel
import com.ixvario.app.features.auth.ui.GoogleSignInButton
import com.ixvario.app.shared.lib.ValidacionEntrada
import com.ixvario.app.shared.ui.theme.IxvaRioBackground
import com.ixvario.app.shared.ui.theme.IxvaRioBotonPrimario
import com.ixvario.app.shared.ui.theme.IxvaRioPanel
import com.ixvario.app.shared.ui.theme.IxvaRioTextoEnlace
import com.ixvario.app.shared.ui.theme.IxvaRioTitulo

@Composable
fun RegistroScreen(vm: AuthViewModel, nav: NavController) {
    // remember keeps the credentials across recompositions but not across configuration changes.
    // They stay local until the submit button copies them into the request.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // collectAsState recomposes the screen each time vm.state emits, so cargando and error are
    // always read from the latest value.
    val state by vm.state.collectAsState()

    IxvaRioBackground {
        // verticalScroll lets the column grow taller than the screen and scroll instead of
        // clipping the lower buttons.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Cabecera ─────────────────────────────────────────────────────
            IxvaRioTitulo(
                titulo = "Crear cuenta",
                subtitulo = "Después te pediremos unos datos para personalizar tu perfil"
            )

            Spacer(Modifier.height(16.dp))

            // ── Sección email + contraseña ───────────────────────────────────
            IxvaRioPanel(modifier = Modifier.fillMaxWidth()) {
                Column {
                    OutlinedTextField(
                        value = email,
                        onValueChange = { email = ValidacionEntrada.filtrarEmail(it) }
                    )
                    // PasswordVisualTransformation only masks what is displayed, and the password
                    // variable still holds the plain text.
                    OutlinedTextField(
                        value = password,
                        onValueChange = { password = ValidacionEntrada.filtrarPassword(it) },
                        visualTransformation = PasswordVisualTransformation()
                    )
                }
            }

            // ── Error ────────────────────────────────────────────────────────
            if (state.error != null) {
                // The spacer sits inside the condition, so it only takes up room when an error
                // message is actually shown.
                Spacer(Modifier.height(8.dp))
                Text(
                    state.error!!,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }

            // The primary button is disabled while cargando is true, so repeated taps cannot start
            // a second request. It is also disabled when the email is blank or whitespace only ("
            // " counts as blank), or when the password is one character shorter than PASSWORD_MIN.
            Spacer(Modifier.height(16.dp))

            // ── Botón principal ──────────────────────────────────────────────
            IxvaRioBotonPrimario(
                texto = if (state.cargando) "Creando cuenta..." else "Continuar",
                onClick = { vm.registro(RegistroRequest(email, password)) },
                enabled = !state.cargando && email.isNotBlank() && password.length >= ValidacionEntrada.PASSWORD_MIN
            )

            // The Google button is also disabled while cargando, so the two sign-up paths cannot
            // run at the same time.
            Spacer(Modifier.height(12.dp))

            // ── Alternativa Google ───────────────────────────────────────────
            GoogleSignInButton(
                texto = "Registrarse con Google",
                enabled = !state.cargando,
                onIdToken = { idToken -> vm.entrarConGoogle(idToken) },
                onError = { msg -> vm.reportarError(msg) }
            )

            Spacer(Modifier.height(8.dp))

            // popUpTo("registro") with inclusive removes this screen from the back stack, so
            // pressing back on login does not return here.
            IxvaRioTextoEnlace(
                textoNormal = "Ya tengo cuenta",
                onClick = { nav.navigate("login") { popUpTo("registro") { inclusive = true } } }
            )
        }
    }
}

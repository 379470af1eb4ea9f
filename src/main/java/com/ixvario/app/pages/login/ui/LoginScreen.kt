/*
 * Builds the login screen: it reads the saved profile and the auth state from AuthViewModel, keeps
 * the typed email, password and show-password flag as local Compose state, and sends user actions
 * back to the view model. The email field is pre-filled from the saved profile. The view model's
 * state drives the button label, whether buttons are enabled and the error text. Email/password
 * login, Google sign-in and the link to the "registro" route are the three ways out of this
 * screen.
 */
package com.ixvario.app.pages.login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ixvario.app.R
import com.ixvario.app.entities.user.model.PerfilLocal
import com.ixvario.app.features.auth.model.AuthViewModel
import com.ixvario.app.features.auth.ui.GoogleSignInButton
import com.ixvario.app.shared.lib.ValidacionEntrada
import com.ixvario.app.shared.ui.theme.IxvaRioBackground
import com.ixvario.app.shared.ui.theme.IxvaRioBotonPrimario
import com.ixvario.app.shared.ui.theme.IxvaRioCampo
import com.ixvario.app.shared.ui.theme.IxvaRioTextoEnlace
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

@Composable
fun LoginScreen(vm: AuthViewModel, nav: NavController) {
    // Starts from an empty PerfilLocal() until the flow emits, so the first frame already has a
    // profile to read the email from.
    val perfil by vm.perfilFlow.collectAsState(initial = PerfilLocal())
    // Keyed on perfil.email, so when the saved email changes the field is reset to it and any
    // typed text is dropped. For example, the field starts with PerfilLocal().email, then shows
    // the stored address once the flow emits it.
    var email by remember(perfil.email) { mutableStateOf(perfil.email) }
    // Not keyed, so the password survives recomposition but starts empty each time the screen
    // enters composition.
    var password by remember { mutableStateOf("") }
    // One flag drives both the trailing icon and the visual transformation of the password field,
    // so the two always match.
    var mostrarContrasena by remember { mutableStateOf(false) }
    // Carries the cargando and error values that gate the buttons and fill the error text below.
    val uiState by vm.state.collectAsState()

    IxvaRioBackground {
        // Vertical scrolling keeps the lower controls reachable when the content is taller than
        // the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.splash_logo),
                contentDescription = "Logo de IxvaRio",
                modifier = Modifier.size(120.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(Modifier.height(16.dp))
            Text("IxvaRio", color = textoClaro, fontSize = 34.sp, fontWeight = FontWeight.Bold)
            Text("Tu entrenamiento, con energia", color = textoSuave, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(12.dp))
            Text(
                "Inicia sesion o crea una cuenta para continuar",
                color = textoSuave,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(20.dp))

            IxvaRioCampo(
                email,
                { email = it },
                "Email",
                filtrarEntradaSegura = ValidacionEntrada::filtrarEmail
            )
            Spacer(Modifier.height(12.dp))

            // When mostrarContrasena is false, the field masks the text and shows the Visibility
            // icon. Tapping the icon flips the flag, which shows plain text and the VisibilityOff
            // icon.
            IxvaRioCampo(
                password,
                { password = it },
                "Contraseña",
                trailingIconContent = {
                    val icon = if (mostrarContrasena) Icons.Default.VisibilityOff else Icons.Default.Visibility
                    IconButton(onClick = { mostrarContrasena = !mostrarContrasena }) { Icon(icon, null) }
                },
                visualTransformation = if (mostrarContrasena) VisualTransformation.None else PasswordVisualTransformation(),
                filtrarEntradaSegura = ValidacionEntrada::filtrarPassword
            )
            Spacer(Modifier.height(16.dp))

            // The error text and its spacer are both inside let, so no gap is left when there is
            // no error.
            uiState.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
            }

            // Enabled only when not loading and both fields hold non-whitespace text. The
            // fields' filters only clean what is typed, so an invalid email can still be submitted.
            IxvaRioBotonPrimario(
                if (uiState.cargando) "Entrando..." else "Entrar",
                { vm.login(email, password) },
                enabled = !uiState.cargando && email.isNotBlank() && password.isNotBlank()
            )

            Spacer(Modifier.height(12.dp))

            // This button is disabled during loading, like the Entrar button, but it does not
            // check the fields. An ID token is passed to vm.entrarConGoogle and failures are
            // passed to vm.reportarError.
            GoogleSignInButton(
                "Continuar con Google",
                enabled = !uiState.cargando,
                onIdToken = vm::entrarConGoogle,
                onError = vm::reportarError
            )

            Spacer(Modifier.height(8.dp))

            // navigate is called with no options, so the registration destination is pushed on top
            // of this one in the back stack.
            IxvaRioTextoEnlace("Crear cuenta nueva") {
                nav.navigate("registro")
            }
        }
    }
}

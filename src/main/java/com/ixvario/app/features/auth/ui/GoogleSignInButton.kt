/*
 * Renders a full-width outlined button that starts Google Sign-In and reports the outcome through
 * two callbacks. A click builds sign-in options that request an ID token for the web client ID
 * from resources, plus the email, then launches the client's sign-in intent through an
 * activity-result launcher. The launcher's callback reads the account from the returned intent and
 * passes a non-blank ID token to onIdToken. A missing token, or any ApiException other than
 * cancellation, becomes a message for onError.
 */
package com.ixvario.app.features.auth.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.ixvario.app.R
import com.ixvario.app.shared.ui.theme.textoClaro

/** Abre el selector de cuenta Google y entrega el idToken por onIdToken. */
@Composable
fun GoogleSignInButton(
    texto: String,
    enabled: Boolean,
    onIdToken: (String) -> Unit,
    onError: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Trimmed so that a whitespace-only resource value fails the blank check in the click handler.
    val webClientId = stringResource(R.string.default_web_client_id).trim()

    // Remembered across recompositions, so the click handler launches the same registered
    // launcher.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        try {
            // Throws ApiException carrying a status code when sign-in did not produce an account.
            val cuenta: GoogleSignInAccount = task.getResult(ApiException::class.java)
            val token = cuenta.idToken
            // A null or blank token is reported as an error instead of being passed on.
            if (token.isNullOrBlank()) {
                onError("Google no devolvio token. Activa Google en Firebase Console.")
            } else {
                onIdToken(token)
            }
        } catch (e: ApiException) {
            // User cancellation ends the callback silently, with no onError call.
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) return@rememberLauncherForActivityResult
            val msg = when (e.statusCode) {
                GoogleSignInStatusCodes.DEVELOPER_ERROR ->
                    "Google Sign-In mal configurado. En Firebase: app Android com.ixvario, SHA-1 de debug y google-services.json en android/app/"
                GoogleSignInStatusCodes.SIGN_IN_FAILED ->
                    "Inicio de sesion cancelado"
                else -> "No se pudo entrar con Google (codigo ${e.statusCode})"
            }
            onError(msg)
        }
    }

    // The caller's modifier is applied first, then full width and a fixed 48dp height.
    OutlinedButton(
        onClick = {
            if (webClientId.isBlank()) {
                // Stops before building options, since requestIdToken needs the client ID; the
                // return leaves only the click lambda.
                onError("Falta google-services.json en android/app/ (descargalo de Firebase Console)")
                return@OutlinedButton
            }
            val opciones = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build()
            val cliente = GoogleSignIn.getClient(context, opciones)
            launcher.launch(cliente.signInIntent)
        },
        modifier = modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = enabled
    ) {
        Text(texto, color = textoClaro)
    }
}

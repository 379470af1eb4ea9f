/*
 * Robolectric UI tests for account flows against the test server: registration, duplicate and
 * malformed emails, wrong and right passwords, the Google picker, and onboarding. crearCuenta
 * drives the registration screens. cuentaCerrada prepares an account straight through the
 * repository so that login tests can start from the login screen. Every test uses a fresh address
 * from emailNuevo, so accounts never collide between tests.
 */
package com.ixvario.app

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.ixvario.app.app.MainActivity
import com.ixvario.app.entities.session.model.RegistroRequest
import com.ixvario.app.entities.user.model.TokenStore
import com.ixvario.app.shared.api.IxvaRioRepository
import com.ixvario.app.shared.api.RetrofitClient
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CuentaTest {
    @get:Rule(order = 0)
    val servidor = ServidorPruebas

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Built on the application context and used only to set up server state outside the UI.
     */
    private val repo = IxvaRioRepository(TokenStore(ApplicationProvider.getApplicationContext()))

    /**
     * Scrolling first reaches buttons that lie below the visible part of the screen.
     */
    private fun pulsar(texto: String) = compose.onNodeWithText(texto).performScrollTo().performClick()

    private fun crearCuenta(email: String) {
        compose.esperarTexto("Crear cuenta nueva")
        pulsar("Crear cuenta nueva")
        compose.esperarTexto("Continuar")
        // The code depends on the order of the editable fields: index 0 is the email and index 1
        // the password.
        val campos = compose.onAllNodes(hasSetTextAction())
        campos[0].performTextInput(email)
        campos[1].performTextInput(CLAVE)
        pulsar("Continuar")
    }

    /** Una cuenta con el perfil completo en el servidor y sin sesión abierta. */
    private fun cuentaCerrada(): String = emailNuevo().also { email ->
        runBlocking {
            // The profile is completed so that logging in leads to home instead of onboarding, and
            // logout leaves no session behind for the UI.
            repo.registro(RegistroRequest(email, CLAVE))
            repo.completarPerfil("Ana", "Lopez", "mujer", 62.5, 168, "intermedio")
            repo.logout()
        }
    }

    private fun entrar(email: String, clave: String) {
        compose.esperarTexto("Entrar")
        // The fields are found through their label text.
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Contraseña").performTextInput(clave)
        pulsar("Entrar")
    }

    @Test
    fun registroLlevaAlOnboarding() {
        crearCuenta(emailNuevo())
        compose.esperarTexto("Cuéntanos un poco sobre ti")
    }

    @Test
    fun registroConEmailUsadoOMalFormadoMuestraElError() {
        val usado = cuentaCerrada()
        crearCuenta(usado)
        // The server's duplicate-email error is shown on the same screen, which is why the fields
        // can be edited again right away.
        compose.esperarTexto("Ese email ya esta registrado")

        val campos = compose.onAllNodes(hasSetTextAction())
        campos[0].performTextClearance()
        // This address has no dot in its domain. The app must reject its format, and the test also
        // checks that a Firebase sign-in with it fails.
        campos[0].performTextInput("ana@sindominio")
        pulsar("Continuar")
        compose.esperarTexto("Email con formato no válido")
        val intento = runCatching { runBlocking { FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@sindominio", CLAVE).await() } }
        assertTrue(intento.isFailure)
    }

    @Test
    fun loginConClaveMalaAvisaYConLaBuenaEntraEnHome() {
        val email = cuentaCerrada()
        entrar(email, "otraclave")
        compose.esperarTexto("Correo o contraseña incorrectos")
        compose.onNodeWithText("Contraseña").performTextClearance()
        compose.onNodeWithText("Contraseña").performTextInput(CLAVE)
        pulsar("Entrar")
        // "Registrar" and "Rutinas" are only present once the app has reached home.
        compose.esperarTexto("Registrar")
        compose.onNodeWithText("Rutinas").assertExists()
    }

    @Test
    fun googleConCuentaEntraYCanceladoSeQueda() {
        compose.esperarTexto("Continuar con Google")
        pulsar("Continuar con Google")
        val actividad = shadowOf(compose.activity)
        // The shadow returns a cancelled result for the Google picker intent. The app must stay on
        // the same screen and set no error.
        actividad.receiveResult(actividad.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        compose.waitForIdle()
        compose.onNodeWithText("Continuar con Google").assertExists()
        assertEquals(null, compose.activity.authVm.state.value.error)

        pulsar("Continuar con Google")
        val cuenta = Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, emailNuevo())
        // An OK result that carries an account name for a new email must lead to onboarding.
        actividad.receiveResult(actividad.nextStartedActivityForResult.intent, Activity.RESULT_OK, cuenta)
        compose.esperarTexto("Cuéntanos un poco sobre ti")
    }

    @Test
    fun onboardingGuardaElPerfilYRechazaUnPesoFueraDeRango() {
        crearCuenta(emailNuevo())
        compose.esperarTexto("Cuéntanos un poco sobre ti")
        compose.onNodeWithText("Nombre").performTextClearance()
        compose.onNodeWithText("Nombre").performTextInput("Lucia")
        compose.onNodeWithText("Apellidos").performTextInput("Garcia Ruiz")
        compose.onNodeWithText("Mujer").performClick()
        // 0.5 kg is below what the form accepts, so Empezar has to show the weight error.
        compose.onNodeWithText("Peso (kg)").performTextInput("0.5")
        compose.onNodeWithText("Altura (cm)").performScrollTo().performTextInput("170")
        compose.onNodeWithText("Intermedio").performScrollTo().performClick()
        pulsar("Empezar")
        compose.esperarTexto("Indica un peso válido en kilogramos")

        compose.onNodeWithText("Peso (kg)").performScrollTo().performTextClearance()
        compose.onNodeWithText("Peso (kg)").performTextInput("64.5")
        pulsar("Empezar")
        compose.esperarTexto("Registrar")
        // The first node labelled "Foto de perfil" is the avatar that opens the profile.
        compose.onAllNodesWithContentDescription("Foto de perfil")[0].performClick()
        compose.esperarTexto("Lucia Garcia Ruiz")
        listOf("Mujer", "64.5 kg", "170 cm", "Intermedio").forEach { compose.onNodeWithText(it).assertExists() }
        // The values stored on the server are checked as well. Gender and level come back in lower
        // case, while the screen shows them capitalised.
        val remoto = runBlocking { RetrofitClient.api(TokenStore(compose.activity)).perfil() }
        assertEquals(
            listOf("Lucia Garcia Ruiz", "mujer", 64.5, 170, "intermedio"),
            listOf(remoto.nombre, remoto.genero, remoto.peso_actual, remoto.altura, remoto.nivel_experiencia),
        )
    }
}

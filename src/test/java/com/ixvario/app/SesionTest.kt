/*
 * Drives the real MainActivity under Robolectric against the HTTP server that the ServidorPruebas
 * rule provides, checking what a second cold start shows after logging in, after logging out, and
 * after the server refuses the stored session. Each test prepares its account before any activity
 * exists: cuentaConPerfil goes through IxvaRioRepository and TokenStore, and the last test goes
 * through FirebaseAuth directly. It then launches the app once or twice with abrirApp, so every
 * check after the first launch depends on what the app persisted.
 */
package com.ixvario.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.ixvario.app.app.MainActivity
import com.ixvario.app.entities.session.model.RegistroRequest
import com.ixvario.app.entities.user.model.TokenStore
import com.ixvario.app.shared.api.IxvaRioRepository
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SesionTest {
    /**
     * Order 0 makes the server rule the outer one, so the server is up before the compose rule
     * starts and outlives it.
     */
    @get:Rule(order = 0)
    val servidor = ServidorPruebas

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val tokenStore = TokenStore(ApplicationProvider.getApplicationContext())

    /**
     * use closes the scenario once pasos returns, so the next abrirApp is a fresh launch that only
     * sees what was persisted.
     */
    private fun abrirApp(pasos: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { pasos() }

    /**
     * Registers emailNuevo() and fills the profile through the repository before any launch; with
     * cerrarSesion the session is logged out again, so the first launch starts without one.
     */
    private fun cuentaConPerfil(cerrarSesion: Boolean) = emailNuevo().also { email ->
        runBlocking {
            val repo = IxvaRioRepository(tokenStore)
            repo.registro(RegistroRequest(email, CLAVE))
            repo.completarPerfil("Ana", "Lopez", "mujer", 62.5, 168, "intermedio")
            if (cerrarSesion) repo.logout()
        }
    }

    @Test
    fun alReabrirConSesionGuardadaVaDelSplashAHome() {
        val email = cuentaConPerfil(cerrarSesion = true)
        abrirApp {
            compose.esperarTexto("Entrar")
            compose.onNodeWithText("Email").performTextInput(email)
            compose.onNodeWithText("Contraseña").performTextInput(CLAVE)
            compose.onNodeWithText("Entrar").performScrollTo().performClick()
            compose.esperarTexto("Registrar")
        }
        // The session saved by the login above must take this second launch straight to the home
        // screen, with no login form.
        abrirApp {
            compose.esperarTexto("Registrar")
            compose.onNodeWithText("Entrar").assertDoesNotExist()
        }
    }

    @Test
    fun cerrarSesionVuelveAlLoginYUnNuevoArranqueTambien() {
        cuentaConPerfil(cerrarSesion = false)
        abrirApp {
            compose.esperarTexto("Registrar")
            compose.onAllNodesWithContentDescription("Foto de perfil")[0].performClick()
            compose.onNodeWithText("Cerrar sesion").performScrollTo().performClick()
            compose.esperarTexto("Entrar")
        }
        // A fresh start after logging out must still open on the login screen.
        abrirApp { compose.esperarTexto("Crear cuenta nueva") }
    }

    @Test
    fun sesionQueElServidorRechazaTrasRenovarElTokenVuelveAlLoginConAviso() {
        // A Firebase account that never signed in on this server: its tokens get 401 there.
        val email = emailNuevo()
        runBlocking {
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, CLAVE).await()
            // A stored session and a complete profile let the app skip login and call the server
            // at once with this token.
            tokenStore.guardarSesion("token-caducado", "Ana", email)
            tokenStore.guardarPerfil("Ana", "Lopez", "mujer", 62.5, 168, "intermedio")
        }
        // Home loads the routines at once: 401, token renewed, 401 again.
        abrirApp {
            compose.esperarTexto("Sesion cerrada. Inicia sesion o crea una cuenta.")
            compose.onNodeWithText("Entrar").assertExists()
        }
    }
}

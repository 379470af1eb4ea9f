/*
 * Exercises the signed-in main screen: bottom-bar navigation, the profile, search and chat panels,
 * and the Inicio feed. ir selects a bar section by its selectable node and waits for that
 * section's content. recrear recreates the activity through its scenario and waits past the
 * splash. Both helpers are needed wherever a test asserts after a transition. The tests check that
 * the chosen section survives recreation and that Inicio reflects records and profile data written
 * from outside the UI.
 */
package com.ixvario.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ixvario.app.app.MainActivity
import com.ixvario.app.entities.user.model.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Pantalla principal con sesión abierta: secciones de la barra inferior, paneles superiores e Inicio. */
@RunWith(RobolectricTestRunner::class)
class InicioTest {
    @get:Rule(order = 0)
    val sesion = SesionPruebas()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Pulsa la sección [titulo] de la barra inferior y espera a [contenido]. */
    private fun ir(titulo: String, contenido: String) {
        // The text alone can also match titles, so isSelectable limits the match to the bar item.
        compose.onNode(hasText(titulo) and isSelectable()).performClick()
        compose.esperarTexto(contenido)
    }

    /** Espera a la app recreada (splash incluido) y a [contenido]. */
    private fun recrear(contenido: String) {
        // recreate rebuilds the activity, so the section shown afterwards is the one the app
        // saved, not the one that happened to be on screen.
        compose.activityRule.scenario.recreate()
        compose.esperarTexto(contenido)
    }

    @Test
    fun barraCambiaSeccionYUnaActividadNuevaVuelveALaGuardada() {
        compose.esperarTexto("Inicio")
        ir("Mapas", "Gimnasios cercanos")
        ir("Registrar", "Elige un entrenamiento y pulsa Empezar")
        ir("Grupos", "En curso")
        ir("Tu", "Esta semana")
        ir("Inicio", "Inicio")
        compose.onNodeWithContentDescription("Chat").assertExists()
        ir("Grupos", "En curso")
        // After recreation, the last chosen section, Grupos, comes back instead of Inicio.
        recrear("En curso")
        // "Ver progreso" de Rutinas abre Tu, pero lo guardado sigue siendo Rutinas.
        ir("Rutinas", "Tus entrenamientos guardados")
        compose.onNodeWithText("Ver progreso").performClick()
        compose.esperarTexto("Esta semana")
        recrear("Tus entrenamientos guardados")
    }

    @Test
    fun panelesPerfilBuscarYChat() {
        compose.esperarTexto("Inicio")
        compose.onNodeWithContentDescription("Foto de perfil").performClick()
        compose.esperarTexto("Perfil")
        listOf("Ana Lopez", "Mujer", "62.5 kg", "168 cm", "Intermedio").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Agregar foto").performClick()
        compose.onNodeWithText("Cambiar").performClick()
        // Pressing Agregar foto and then Cambiar opens the panel titled Cambiar foto.
        compose.esperarTexto("Cambiar foto")

        ir("Inicio", "Inicio")
        compose.onNodeWithContentDescription("Buscar").performClick()
        // Search ignores case. The lowercase query matches two names that contain it only with a
        // capital M, and a name without it is filtered out.
        compose.onNode(hasSetTextAction()).performTextInput("mar")
        compose.esperarTexto("Maria Gomez")
        compose.onNodeWithText("Lucia Martin").assertExists()
        compose.onNodeWithText("Carlos Lopez").assertDoesNotExist()

        ir("Inicio", "Inicio")
        compose.onNodeWithContentDescription("Chat").performClick()
        // Enviar stays disabled while the field is empty, turns on once there is text, and goes
        // back off after sending. After the send, no node holds the typed text any more.
        compose.onNodeWithText("Enviar").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("Hola")
        compose.onNodeWithText("Enviar").assertIsEnabled().performClick()
        compose.onNodeWithText("Hola").assertDoesNotExist()
        compose.onNodeWithText("Enviar").assertIsNotEnabled()

        ir("Inicio", "Inicio")
        compose.onNodeWithContentDescription("Foto de perfil").performClick()
        // Cerrar sesion sits low in the profile panel, so it is scrolled into view before the
        // click. Signing out lands on the login screen, which shows Entrar.
        compose.onNodeWithText("Cerrar sesion").performScrollTo().performClick()
        compose.esperarTexto("Entrar")
    }

    @Test
    fun inicioMuestraLosRegistrosConElNombreDelPerfil() {
        compose.esperarTexto("Inicio")
        // The view model is driven on the UI thread, as the screens would drive it. The test
        // starts a recorded session and finishes it at once, so Inicio lists it.
        compose.runOnUiThread {
            compose.activity.appVm.iniciarSesionRegistro(0, "Pierna de prueba")
            compose.activity.appVm.finalizarSesionRegistro()
        }
        compose.esperarTexto("Pierna de prueba")
        compose.onNodeWithText("Ana Lopez").assertExists()
        runBlocking {
            // Writing an empty name and a blank surname straight into TokenStore makes Inicio fall
            // back to the Usuario label, which shows the feed follows the stored profile while the
            // app runs.
            TokenStore(ApplicationProvider.getApplicationContext()).guardarPerfil("", " ", "mujer", 62.5, 168, "intermedio")
        }
        compose.esperarTexto("Usuario")
    }
}

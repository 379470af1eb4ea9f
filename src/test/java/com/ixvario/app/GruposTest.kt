/*
 * Checks the Grupos section's three tabs and the Comunidad screen in the running MainActivity. The
 * session rule comes first, so the compose rule launches an activity with a session already open.
 * The second test also seeds a routine through the session's repo before it touches the UI, then
 * moves through Rutinas, Comunidad and back.
 */
package com.ixvario.app

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.ixvario.app.app.MainActivity
import com.ixvario.app.entities.session.model.AnadirEjercicioRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Sección Grupos y pantalla Comunidad ("comunidad"). Nada en la app navega a "comunidad", así que
 * la prueba la abre con el NavController de la propia app.
 */
@RunWith(RobolectricTestRunner::class)
class GruposTest {
    @get:Rule(order = 0)
    val sesion = SesionPruebas()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun gruposCambiaEntreEnCursoRetosYClubes() {
        compose.esperarTexto("Inicio")
        // The same text also appears elsewhere once the section opens, as the count of two on the
        // next line shows, so isSelectable is what picks the bottom-bar item.
        compose.onNode(hasText("Grupos") and isSelectable()).performClick()
        compose.esperarTexto("Reto de 100 km de marzo")
        assertEquals(2, compose.onAllNodesWithText("Grupos").fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("Preferencias").assertExists()

        compose.onNodeWithText("Retos").performClick()
        compose.esperarTexto("Febrero: 20 entrenos")
        // Switching tab replaces the list, so the in-progress item is gone under Retos.
        compose.onNodeWithText("Reto de 100 km de marzo").assertDoesNotExist()

        compose.onNodeWithText("Clubes").performClick()
        compose.esperarTexto("Crea tu propio club de IxvaRio")
        compose.onNodeWithText("CREAR").assertExists()
        compose.onNodeWithContentDescription("Verificado").assertExists()
        listOf("The IxvaRio Club", "Halterofilia Madrid", "Runners IxvaRio", "Explora los eventos locales", "Encuentra tu equipo").forEach {
            // Club entries sit below the visible area, so each one is reached by scrolling the
            // scrollable container. The scroll fails if the text is not in the list.
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it))
        }
        compose.onNodeWithText("En curso").performClick()
        compose.esperarTexto("Consistencia semanal")
    }

    @Test
    fun comunidadMuestraQueNoHayRutinasPublicasYAlVolverVuelvenLasPropias() {
        // The routine is created through the repository before the UI reads Rutinas, so the list
        // shows it without a manual refresh.
        runBlocking { sesion.repo.crearRutinaConEjercicios("Propia", listOf(AnadirEjercicioRequest(59, dia = 1))) }
        // The own list has loaded before Comunidad opens, as when a user gets there.
        compose.esperarTexto("Rutinas")
        compose.onNodeWithText("Rutinas").performClick()
        compose.esperarTexto("Propia")
        compose.abrirRuta("comunidad")
        compose.esperarTexto("Aún no hay rutinas públicas")
        // The test's own routine must not appear in the public list, and going back must bring it
        // back.
        compose.onNodeWithText("Propia").assertDoesNotExist()
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.esperarTexto("Propia")
    }
}

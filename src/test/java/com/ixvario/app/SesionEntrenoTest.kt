package com.ixvario.app

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.ixvario.app.app.MainActivity
import com.ixvario.app.entities.entreno.api.EntrenosRegistroStore
import com.ixvario.app.entities.session.model.AnadirEjercicioRequest
import com.ixvario.app.entities.session.model.Estadisticas
import com.ixvario.app.entities.session.model.SeriePlanificada
import com.ixvario.app.shared.lib.formatearDuracionEntrenamiento
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Sesión de entrenamiento desde Registrar, contra el servidor stand-in. */
@RunWith(RobolectricTestRunner::class)
class SesionEntrenoTest {
    @get:Rule(order = 0)
    val sesion = SesionPruebas()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val nombre = "Sesion ${sesion.email}"

    /** Rutina en el servidor: Leg Press con plan 40 × 10 y 50 × 8, y una serie de 20 × 12 de sentadilla búlgara. */
    private fun abrirRegistrarConRutina(): ActivityScenario<MainActivity> {
        runBlocking {
            sesion.repo.crearRutinaConEjercicios(
                nombre,
                listOf(
                    AnadirEjercicioRequest(59, dia = 1, series_plan = listOf(SeriePlanificada(40.0, 10), SeriePlanificada(50.0, 8))),
                    AnadirEjercicioRequest(55, dia = 1, series = 1, repeticiones = 12, peso_kg = 20.0),
                ),
            )
        }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun empezar() {
        compose.esperarTexto("Inicio")
        compose.onNode(hasText("Registrar") and isSelectable()).performClick()
        compose.esperarTexto(nombre)
        compose.onNodeWithText(nombre).performClick()
        compose.esperarTexto("Empezar")
        compose.onNodeWithText("Empezar").performClick()
        compose.esperarTexto("Ejercicio 1 de 2")
    }

    /** Los kg y las repeticiones de la tabla, fila a fila. */
    private fun tabla() = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.EditableText].text }

    private fun campo(indice: Int, texto: String) {
        compose.onAllNodes(hasSetTextAction())[indice].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[indice].performTextInput(texto)
    }

    private fun marcar(fila: Int) = compose.onAllNodesWithContentDescription("Serie completada")[fila].performClick()

    private fun estadisticas(): Estadisticas = runBlocking { sesion.repo.estadisticas() }

    @Test
    fun entrenarRegistraLasSeriesTerminaYMuestraLaTarjetaEnInicio() {
        abrirRegistrarConRutina()
        empezar()
        assertEquals(listOf("40", "10", "50", "8"), tabla())
        campo(0, "45")
        marcar(0)
        // The exercise timer runs while the exercise is open.
        Thread.sleep(1_100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        compose.waitUntil(5_000) { compose.onAllNodesWithText("00:00").fetchSemanticsNodes().isEmpty() }

        compose.onNodeWithText("Siguiente").performClick()
        compose.esperarTexto("Ejercicio 2 de 2")
        assertEquals(listOf("20", "12"), tabla())
        marcar(0)
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.esperarTexto("Ejercicio 1 de 2")
        assertEquals(listOf("45", "10", "50", "8"), tabla())
        compose.onNodeWithText("Siguiente").performClick()
        compose.esperarTexto("Ejercicio 2 de 2")
        compose.onNodeWithText("Terminar").performClick()

        compose.esperarTexto(nombre)
        val registro = EntrenosRegistroStore.todos().single { it.nombreRutina == nombre }
        // At least the second the first exercise was open (the second one's timer stops once its
        // only set is done).
        assertTrue(registro.duracionSegundos >= 1)
        // Volume adds the kg of every set with data, done or not: 45 + 50 + 20.
        listOf("115 kg", "2", formatearDuracionEntrenamiento(registro.duracionSegundos)).forEach { compose.onNodeWithText(it).assertExists() }
        // The finish call lands on the server; each done set is recorded once, however often the
        // exercise is left.
        val limite = System.currentTimeMillis() + 10_000
        while (estadisticas().total_entrenamientos == 0 && System.currentTimeMillis() < limite) Thread.sleep(100)
        assertEquals(Estadisticas(1, 2, 32.5), estadisticas())
    }

    @Test
    fun dejarLaSesionSinTerminarNoRegistraNadaYLaSiguienteEmpiezaLimpia() {
        abrirRegistrarConRutina().use {
            empezar()
            campo(0, "99")
            marcar(0)
            compose.onNodeWithText("Siguiente").performClick()
            compose.esperarTexto("Ejercicio 2 de 2")
        }
        // The session screen has no way out before the end: closing the app leaves it.
        ActivityScenario.launch(MainActivity::class.java)
        empezar()
        assertEquals(listOf("40", "10", "50", "8"), tabla())
        assertTrue(EntrenosRegistroStore.todos().none { it.nombreRutina == nombre })
        assertEquals(Estadisticas(0, 0, null), estadisticas())
    }
}

/*
 * Covers the progress screens, which draw on two sources: workouts finished through the session's
 * repository, and local training records that the registros rule puts into EntrenosRegistroStore
 * before the activity starts. Rule order matters here. The session comes first, the records next
 * and the compose rule last, so the Tu section can read the records when the app starts.
 * entrenoTerminado creates a finished workout with one series per weight given. registrarPeso
 * replaces the text in the weight field.
 */
package com.ixvario.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.ixvario.app.app.MainActivity
import com.ixvario.app.entities.entreno.api.EntrenosRegistroStore
import com.ixvario.app.entities.session.model.AnadirEjercicioRequest
import com.ixvario.app.entities.session.model.RegistrarSerieRequest
import com.ixvario.app.entities.session.model.RegistroEntrenamientoInicio
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class ProgresoTest {
    @get:Rule(order = 0)
    val sesion = SesionPruebas()

    /**
     * The Tu section reads the training records when the app starts: two sessions today, one seven
     * days ago (last week) and one three weeks ago.
     */
    @get:Rule(order = 1)
    val registros = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // Each triple holds days ago, kilos and series. The date is midnight of that day
                // in the system zone, expressed in epoch milliseconds.
                listOf(Triple(0L, 100.0, 6), Triple(0L, 50.0, 4), Triple(7L, 200.0, 3), Triple(21L, 70.0, 1)).forEach { (dias, kg, series) ->
                    val fecha = LocalDate.now().minusDays(dias).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    // Each record takes a fresh id from nextId.
                    EntrenosRegistroStore.anadir(RegistroEntrenamientoInicio(EntrenosRegistroStore.nextId(), 1, "Semana", fecha, 1050, series, kg, emptyList()))
                }
                // The records go in before base.evaluate, which runs the compose rule and then the
                // test, so they already exist when MainActivity starts.
                base.evaluate()
            }
        }
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Un entrenamiento terminado en el servidor con una serie por cada peso dado. */
    private fun entrenoTerminado(idRutina: Int, vararg pesos: Double) = runBlocking {
        // Starts the workout for the routine. The workout id must be present, or the !! fails the
        // test.
        val id = sesion.repo.iniciarEntrenamiento(idRutina).id_entrenamiento!!
        // Series are numbered from 1, in the order the weights are given.
        pesos.forEachIndexed { i, kg -> sesion.repo.registrarSerie(id, RegistrarSerieRequest(59, i + 1, 10, kg)) }
        sesion.repo.finalizarEntrenamiento(id)
    }

    private fun registrarPeso(texto: String) {
        // Clearing first matters, because performTextInput appends to whatever the field already
        // holds.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(texto)
    }

    @Test
    fun progresoRegistraElPesoYMuestraLasEstadisticasDelServidor() {
        val idRutina = runBlocking { sesion.repo.crearRutinaConEjercicios("Pierna", listOf(AnadirEjercicioRequest(59, dia = 1))) }
        // Series of 40 and 50 kg make the server report one workout, two series and a mean of (40
        // + 50) / 2 = 45.0 kg.
        entrenoTerminado(idRutina, 40.0, 50.0)
        compose.esperarTexto("Rutinas")
        compose.onNodeWithText("Rutinas").performClick()
        compose.esperarTexto("Pierna")
        compose.onNodeWithContentDescription("Opciones").performClick()
        compose.onNodeWithText("Progreso").performClick()
        compose.esperarTexto("Entrenamientos realizados: 1")
        compose.onNodeWithText("Series registradas: 2").assertExists()
        compose.onNodeWithText("Peso medio levantado: 45.0 kg").assertExists()
        compose.onNodeWithText("Necesitas al menos 2 registros para ver la grafica.").assertExists()

        // A comma-decimal entry of 0,5 leaves Registrar disabled.
        registrarPeso("0,5")
        compose.onNodeWithText("Registrar").assertIsNotEnabled()
        // A weight sent reloads the statistics, which now count a training finished meanwhile.
        entrenoTerminado(idRutina, 60.0)
        registrarPeso("70,5")
        compose.onNodeWithText("Registrar").assertIsEnabled().performClick()
        compose.esperarTexto("Entrenamientos realizados: 2")
        // The mean now covers all three series: (40 + 50 + 60) / 3 = 50.0 kg.
        compose.onNodeWithText("Peso medio levantado: 50.0 kg").assertExists()
        registrarPeso("71")
        compose.onNodeWithText("Registrar").performClick()
        // With two weights stored, the chart hint disappears. The history reads back 70.5 and
        // 71.0, so the comma entry was stored as a decimal and the 0,5 entry was never sent.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Necesitas al menos 2 registros para ver la grafica.").fetchSemanticsNodes().isEmpty()
        }
        assertEquals(listOf(70.5, 71.0), runBlocking { sesion.repo.historialPeso() }.map { it.peso_kg })
    }

    @Test
    fun tuMuestraLaSemanaLaRachaYElDetalleConMetricaYRango() {
        compose.esperarTexto("Inicio")
        compose.onNode(hasText("Tu") and isSelectable()).performClick()
        compose.esperarTexto("Esta semana")
        // Today's two sessions give 100 + 50 = 150 kg and 6 + 4 = 10 series for this week. The
        // 12-week maximum comes from the 200 kg session seven days ago.
        listOf("150 kg", "35 min", "10", "Últimas 12 semanas · máx. 200 kg", "2 semanas", "3").forEach {
            compose.onNodeWithText(it).assertExists()
        }

        compose.onNodeWithText("Esta semana").performClick()
        compose.esperarTexto("3M")
        compose.onNodeWithContentDescription("Editar").assertDoesNotExist()
        compose.onNodeWithText("200 kg").assertExists()
        // In the 7D range, the asserted 75 kg and, for Series, the asserted 5 are half of today's
        // 150 kg and 10 series.
        compose.onNodeWithText("7D").performClick()
        compose.esperarTexto("75 kg")
        compose.onNodeWithText("Series").performClick()
        compose.esperarTexto("5")
        compose.onNodeWithText("10").assertExists()
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.esperarTexto("Esta semana")
        compose.onNodeWithContentDescription("Editar").assertExists()
        // Back on Tu, the range chips are gone and Editar shows again, so the chips belong only to
        // the detail view.
        assertEquals(0, compose.onAllNodesWithText("7D").fetchSemanticsNodes().size)
    }
}

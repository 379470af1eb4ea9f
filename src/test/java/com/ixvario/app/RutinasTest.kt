/*
 * Drives the Rutinas section of MainActivity under Robolectric. It covers the options menu, a new
 * routine built from the catalogue, and exercise changes from the detail. Setup goes straight to
 * the server through sesion.repo, and results are checked on screen and again on the server.
 * esperarTexto waits up to 10 s for screens that load asynchronously.
 */
package com.ixvario.app

import android.content.Intent
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.ixvario.app.app.MainActivity
import com.ixvario.app.entities.session.model.AnadirEjercicioRequest
import com.ixvario.app.entities.session.model.RutinaDetalle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RutinasTest {
    /**
     * Order 0 creates the account with a full profile and opens its session before order 1
     * launches MainActivity, so the app starts logged in.
     */
    @get:Rule(order = 0)
    val sesion = SesionPruebas()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * onNodeWithText needs exactly one node with that text, so pulsar fails on zero or several
     * matches.
     */
    private fun pulsar(texto: String) = compose.onNodeWithText(texto).performClick()

    /** Una rutina creada en el servidor antes de abrir la lista. */
    private fun rutinaEnServidor(nombre: String, vararg ids: Int): Int = runBlocking {
        sesion.repo.crearRutinaConEjercicios(nombre, ids.map { AnadirEjercicioRequest(it, dia = 1, series = 3, repeticiones = 10, peso_kg = 40.0) })
    }

    private fun detalleEnServidor(id: Int): RutinaDetalle = runBlocking { sesion.repo.detalleRutina(id) }

    /**
     * Nueva rutina only appears once the routine list is open.
     */
    private fun abrirRutinas() {
        compose.esperarTexto("Rutinas")
        compose.onNodeWithText("Rutinas").performClick()
        compose.esperarTexto("Nueva rutina")
    }

    private fun abrirMenu(nombre: String) {
        compose.esperarTexto(nombre)
        // The lookup needs a single Opciones node, which holds while the list shows one routine.
        compose.onNodeWithContentDescription("Opciones").performClick()
    }

    @Test
    fun listaConResumenYMenuEditarCompartirProgresoYEliminar() {
        rutinaEnServidor("Pierna", 59, 55)
        abrirRutinas()
        compose.esperarTexto("2 ejercicios")
        abrirMenu("Pierna")
        pulsar("Compartir")
        // Robolectric records the started intent instead of showing a chooser. The routine name
        // and its summary travel in the chooser's inner intent.
        val envio = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, envio.action)
        assertEquals("Mira mi rutina en IxvaRio: Pierna\n2 ejercicios", envio.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Each action closes the menu, so it is reopened.
        abrirMenu("Pierna")
        pulsar("Editar / Ver")
        compose.esperarTexto("Leg Press")
        compose.onNodeWithText("2 ejercicios").assertExists()
        compose.onNodeWithContentDescription("Volver").performClick()

        abrirMenu("Pierna")
        pulsar("Progreso")
        compose.esperarTexto("Evolucion del peso corporal")
        compose.activity.onBackPressedDispatcher.onBackPressed()

        abrirMenu("Pierna")
        pulsar("Eliminar")
        compose.esperarTexto("¿Eliminar la rutina?")
        // The exact-text match must find one node, the dialog's confirm button.
        compose.onNodeWithText("Eliminar").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Pierna").fetchSemanticsNodes().isEmpty() }
        assertTrue(runBlocking { sesion.repo.misRutinas() }.none { it.nombre == "Pierna" })
    }

    @Test
    fun nuevaRutinaDesdeElCatalogoConSeriesYNombre() {
        abrirRutinas()
        compose.onNodeWithText("Nueva rutina").performClick()
        compose.esperarTexto("Buscar ejercicio")
        compose.onNodeWithText("Buscar ejercicio").performTextInput("Leg Press")
        // The search field also holds the typed text, so nodes that accept text are excluded to
        // reach the catalogue result.
        compose.onNode(hasText("Leg Press") and !hasSetTextAction()).performClick()
        pulsar("Añadir")
        compose.esperarTexto("+ Agregar serie")
        // Field 0 is the kg and field 1 the reps of the first set, as the final server check
        // shows.
        val campos = compose.onAllNodes(hasSetTextAction())
        campos[0].performTextClearance()
        campos[0].performTextInput("80")
        campos[1].performTextClearance()
        campos[1].performTextInput("12")
        compose.onNodeWithContentDescription("Guardar").performClick()
        compose.esperarTexto("1 guardados")

        pulsar("1 guardados")
        // Saving with no name shows a prompt instead of creating the routine.
        pulsar("Guardar")
        compose.esperarTexto("Escribe un nombre para la rutina")
        compose.onNodeWithText("Nombre").performTextInput("Pierna fuerte")
        pulsar("Guardar")
        // Text fields are excluded so the match is the saved routine, not the typed name.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Pierna fuerte") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        val creada = runBlocking { sesion.repo.misRutinas() }.single { it.nombre == "Pierna fuerte" }
        val ejercicio = detalleEnServidor(creada.id_rutina).ejercicios.single()
        assertEquals(listOf(59, 3, 12, 80.0), listOf(ejercicio.id_ejercicio, ejercicio.series, ejercicio.repeticiones, ejercicio.series_plan!!.first().kg))
    }

    private fun buscarYElegir(nombre: String, boton: String) {
        compose.esperarTexto("Buscar ejercicio")
        compose.onNodeWithText("Buscar ejercicio").performTextInput(nombre)
        compose.onNode(hasText(nombre) and !hasSetTextAction()).performClick()
        pulsar(boton)
    }

    /** Los botones de la fila de un ejercicio en el detalle: reemplazar y quitar. */
    private fun botonesDe(nombre: String) = compose.onNode(hasText(nombre) and hasClickAction()).onChildren().filter(hasClickAction())

    @Test
    fun detalleAnadeEditaQuitaYReemplazaEjerciciosEnElServidor() {
        val id = rutinaEnServidor("Pierna", 59, 55)
        abrirRutinas()
        compose.esperarTexto("Pierna")
        compose.onNodeWithText("Pierna").performClick()
        compose.esperarTexto("3 x 10 · 40 kg")

        // The button sits below the exercise list, so it is scrolled into view first.
        compose.onNodeWithText("Añadir ejercicio").performScrollTo().performClick()
        buscarYElegir("Leg Curl", "Añadir")
        compose.esperarTexto("+ Agregar serie")
        compose.onNodeWithContentDescription("Guardar").performClick()
        compose.esperarTexto("3 ejercicios")

        compose.onNodeWithText("Leg Press").performClick()
        compose.esperarTexto("+ Agregar serie")
        // Only the first set's kg changes, from 40 to 50, and the row summary then shows 50 kg.
        compose.onAllNodes(hasSetTextAction())[0].performTextClearance()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("50")
        compose.onNodeWithContentDescription("Guardar").performClick()
        compose.esperarTexto("3 x 10 · 50 kg")

        // Index 1 is the remove button, and Borrar confirms it, bringing the count back to 2.
        botonesDe("Leg Curl")[1].performClick()
        compose.onNodeWithText("Borrar").performClick()
        compose.esperarTexto("2 ejercicios")

        botonesDe("Dumbbell Bulgarian Split Squat")[0].performClick()
        compose.esperarTexto("Reemplazar ejercicio")
        buscarYElegir("smith machine squat", "Reemplazar")
        // This waits for the picker to close and the new name to appear before the server is read.
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Buscar ejercicio").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("smith machine squat").fetchSemanticsNodes().isNotEmpty()
        }
        val ejercicios = detalleEnServidor(id).ejercicios
        // Leg Curl is gone and the second exercise is now 64.
        assertEquals(listOf(59, 64), ejercicios.map { it.id_ejercicio })
        // Only the first set was edited, so the other two keep the 40 kg they were created with.
        assertEquals(listOf(50.0, 40.0, 40.0), ejercicios[0].series_plan!!.map { it.kg })

        // Back at home the Rutinas section is open again, with the new summary.
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.esperarTexto("Nueva rutina")
        compose.onNodeWithText("2 ejercicios").assertExists()
    }
}

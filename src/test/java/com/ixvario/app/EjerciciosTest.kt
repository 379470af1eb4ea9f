/*
 * Drives the exercise catalogue and its detail screen through MainActivity under Robolectric, and
 * checks AppViewModel directly in one test. The SesionPruebas rule has order 0, so JUnit applies
 * it outside the compose rule and it is in place before the activity launches. The view-model test
 * reuses that rule's repo. UI steps wait on text or semantics before they assert. The view-model
 * test pumps the main looper itself with esperar, because a plain test has nothing else driving
 * it.
 */
package com.ixvario.app

import android.os.Looper
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.ixvario.app.app.MainActivity
import com.ixvario.app.entities.ejercicio.api.EjerciciosCatalogo
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Catálogo de ejercicios ("ejercicios") y su detalle ("ejercicio/{id}"). Nada en la app navega a
 * "ejercicios", así que las pruebas lo abren con el NavController de la propia app.
 */
@RunWith(RobolectricTestRunner::class)
class EjerciciosTest {
    @get:Rule(order = 0)
    val sesion = SesionPruebas()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun catalogoFiltraPorGrupoYAbreElDetalle() {
        compose.abrirRuta("ejercicios")
        compose.esperarTexto("Catalogo de ejercicios")
        compose.onNodeWithText("Bodyweight Windmill").assertExists()
        compose.onNodeWithText("Pecho").performClick()
        // Selecting a group takes effect asynchronously, so the test first waits for the abdominal
        // exercise to leave the tree and only then checks that a chest exercise is listed.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Bodyweight Windmill").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Chest Dips").assertExists()
        // La lista conserva su posición: el catálogo entero vuelve por encima de "Chest Dips".
        compose.onNodeWithText("Todos").performClick()
        compose.waitUntil(10_000) {
            // performScrollToNode throws while the item is not yet in the list. runCatching turns
            // each failed try into false, and waitUntil keeps retrying until the full catalogue is
            // back.
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Bodyweight Windmill")) }.isSuccess
        }
        compose.onNodeWithText("Bodyweight Windmill").performClick()
        compose.esperarTexto("Grupo muscular: abdominales")
        listOf("Equipo: ninguno", "Dificultad: principiante", "Animacion demostrativa del movimiento.").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        compose.onNodeWithContentDescription("Bodyweight Windmill").assertExists()
    }

    @Test
    fun detalleDeUnIdSinEjercicioMuestraElEstadoVacio() {
        compose.abrirRuta("ejercicio/999")
        compose.esperarTexto("Ejercicio")
        // For an id with no exercise, the detail shows its title and an indeterminate progress
        // bar.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
    }

    @Test
    fun elViewModelPideUnGrupoYNoRecargaElCatalogoCompleto() {
        val vm = AppViewModel(sesion.repo)
        // assertSame checks identity: before any load, the state holds the very list that the
        // catalogue returns.
        assertSame(EjerciciosCatalogo.todos(), vm.ejercicios.value)
        vm.cargarEjercicios("espalda")
        // Waits until the filtered list of nine exercises for this group has replaced the full
        // one. The next line then checks that every entry belongs to the group.
        esperar { vm.ejercicios.value.size == 9 }
        assertEquals(setOf("espalda"), vm.ejercicios.value.map { it.grupo_muscular }.toSet())
        val espalda = vm.ejercicios.value
        vm.cargarEjercicios()
        esperar(500) { false } // una carga lanzada ya habría vuelto del stand-in
        assertSame(espalda, vm.ejercicios.value)
    }

    /** Deja correr el hilo principal hasta que [listo] o pasen [ms] milisegundos. */
    private fun esperar(ms: Long = 10_000, listo: () -> Boolean) {
        // esperar returns at the deadline without failing, so the caller's own assertion decides
        // the outcome. Each pass idles the main looper and then sleeps 20 ms, which lets
        // background work post back.
        val fin = System.currentTimeMillis() + ms
        while (!listo() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

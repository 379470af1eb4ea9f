package com.ixvario.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.ixvario.app.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Arranque de la app en su anfitrión aquí, Robolectric: crea la IxvaRioApplication y la
 * MainActivity reales, espera a que pase el splash y escribe lo que muestra la primera pantalla
 * (el árbol de semántica de Compose). No forma parte de las pruebas; lo lanza el README.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun arrancar() {
        compose.waitUntil(30_000) {
            compose.onAllNodesWithContentDescription("Logo IxvaRio").fetchSemanticsNodes().isEmpty()
        }
        compose.waitForIdle()
        println(compose.onRoot().printToString())
    }
}

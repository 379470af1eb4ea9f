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
 * (el árbol de semántica de Compose), con el servidor stand-in arrancado y la app apuntando a él.
 * No forma parte de las pruebas; lo lanza el README.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule(order = 0)
    val servidor = ServidorPruebas

    @get:Rule(order = 1)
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

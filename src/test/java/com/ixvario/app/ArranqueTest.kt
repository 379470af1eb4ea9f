/*
 * Checks the cold start with no session under Robolectric: the splash logo appears first and the
 * login screen replaces it.
 */
package com.ixvario.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.ixvario.app.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArranqueTest {
    /**
     * Order 0 makes the server rule the outer one, so it is running before the compose rule
     * launches MainActivity.
     */
    @get:Rule(order = 0)
    val servidor = ServidorPruebas

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun sinSesionMuestraSplashYLuegoLogin() {
        // With the clock stopped, the splash cannot move on by itself, so the logo can be checked
        // before it disappears.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("Logo IxvaRio").assertExists()
        compose.mainClock.autoAdvance = true
        // Once the clock is released, the test waits up to 10 seconds for "Entrar" to show the
        // switch to login.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Entrar").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Crear cuenta nueva").assertExists()
    }
}

package com.ixvario.app

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.ixvario.app.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CuentaTest {
    @get:Rule(order = 0)
    val servidor = ServidorPruebas

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun crearCuenta(email: String) {
        compose.esperarTexto("Crear cuenta nueva")
        compose.onNodeWithText("Crear cuenta nueva").performScrollTo().performClick()
        compose.esperarTexto("Continuar")
        val campos = compose.onAllNodes(hasSetTextAction())
        campos[0].performTextInput(email)
        campos[1].performTextInput(CLAVE)
        compose.onNodeWithText("Continuar").performScrollTo().performClick()
    }

    @Test
    fun registroLlevaAlOnboarding() {
        crearCuenta(emailNuevo())
        compose.esperarTexto("Cuéntanos un poco sobre ti")
    }

    @Test
    fun googleConCuentaEntraYCanceladoSeQueda() {
        compose.esperarTexto("Continuar con Google")
        compose.onNodeWithText("Continuar con Google").performClick()
        val actividad = shadowOf(compose.activity)
        val cancelado = actividad.nextStartedActivityForResult
        actividad.receiveResult(cancelado.intent, Activity.RESULT_CANCELED, null)
        compose.waitForIdle()
        compose.onNodeWithText("Continuar con Google").assertExists()

        compose.onNodeWithText("Continuar con Google").performClick()
        val pedido = actividad.nextStartedActivityForResult
        actividad.receiveResult(pedido.intent, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, emailNuevo()))
        compose.esperarTexto("Cuéntanos un poco sobre ti")
    }
}

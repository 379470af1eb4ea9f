package com.ixvario.app

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import com.ixvario.app.app.MainActivity
import com.google.firebase.auth.FirebaseAuth
import com.ixvario.app.entities.entreno.api.EntrenosRegistroStore
import com.ixvario.app.entities.session.model.RegistroRequest
import com.ixvario.app.entities.user.model.TokenStore
import com.ixvario.app.shared.api.IxvaRioRepository
import com.ixvario.app.shared.lib.cache.AppDatosCache
import com.ixvario.app.stubs.ServidorStandIn
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import java.util.concurrent.atomic.AtomicInteger

/**
 * Regla de prueba: arranca una vez por JVM el servidor stand-in en un puerto libre, apunta la app
 * a él (backend, Overpass y Nominatim) y deja cada prueba sin sesión: nadie en Firebase, la
 * sesión local borrada y ningún registro de entreno. Va antes que la regla que abre la MainActivity (`order = 0`).
 */
object ServidorPruebas : TestRule {
    val servidor: ServidorStandIn by lazy {
        ServidorStandIn(0).also { s ->
            listOf("api", "overpass", "nominatim").forEach { System.setProperty("ixvario.$it.url", s.url) }
        }
    }

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            servidor
            FirebaseAuth.getInstance().signOut()
            runBlocking { TokenStore(ApplicationProvider.getApplicationContext()).cerrarSesion() }
            AppDatosCache.limpiarSesion()
            EntrenosRegistroStore::class.java.getDeclaredField("registros").apply { isAccessible = true }
                .let { (it.get(EntrenosRegistroStore) as MutableList<*>).clear() }
            base.evaluate()
        }
    }
}

/** Un email que ninguna prueba anterior ha usado en esta JVM. */
private val contadorCuentas = AtomicInteger()
fun emailNuevo() = "usuario${contadorCuentas.incrementAndGet()}@ixvario.test"
const val CLAVE = "secreto1"

/**
 * Como [ServidorPruebas], y además crea por el repositorio de la app una cuenta nueva ([email]),
 * registrada en Firebase y en el servidor, con el perfil completo si [perfilCompleto]; su sesión
 * queda abierta antes de que la prueba abra la app.
 */
class SesionPruebas(private val perfilCompleto: Boolean = true) : TestRule {
    val email = emailNuevo()
    val repo by lazy { IxvaRioRepository(TokenStore(ApplicationProvider.getApplicationContext())) }

    override fun apply(base: Statement, description: Description) = ServidorPruebas.apply(object : Statement() {
        override fun evaluate() {
            runBlocking {
                repo.registro(RegistroRequest(email, CLAVE))
                if (perfilCompleto) repo.completarPerfil("Ana", "Lopez", "mujer", 62.5, 168, "intermedio")
            }
            base.evaluate()
        }
    }, description)
}

/** Espera (hasta 10 s) a que algún nodo muestre [texto]; si no llega, escribe lo que hay en pantalla. */
fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false) = try {
    waitUntil(10_000) { onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    println(onRoot().printToString())
    throw e
}

/**
 * Abre [ruta] en el NavController del NavHost de la app, una vez en home. No se expone: se toma
 * del observador que el NavHost registra en el ciclo de vida de la actividad.
 */
fun AndroidComposeTestRule<*, MainActivity>.abrirRuta(ruta: String) {
    esperarTexto("Inicio")
    val mapa = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    val observadores = (mapa.get(activity.lifecycle) as Iterable<Map.Entry<Any, Any>>).map { it.key }
    val observador = observadores.last { it.javaClass.name.startsWith("androidx.navigation.internal.NavControllerImpl") }
    val impl = observador.javaClass.declaredFields.single().apply { isAccessible = true }.get(observador)
    val nav = impl.javaClass.getDeclaredField("navController").apply { isAccessible = true }.get(impl) as NavController
    runOnUiThread { nav.navigate(ruta) }
}

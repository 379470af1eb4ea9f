/*
 * Checks account rules against the ServidorPruebas rule. The tests cover how AuthViewModel reports
 * Firebase and server errors, how a server profile merges into the one TokenStore keeps, how the
 * repository turns HTTP errors into messages, and how a 401 is retried with a renewed token. All
 * tests share one TokenStore and one repository. errorTras pumps the main looper until the view
 * model has finished loading and has published an error.
 */
package com.ixvario.app

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.ixvario.app.entities.session.model.RegistroRequest
import com.ixvario.app.entities.user.model.TokenStore
import com.ixvario.app.features.auth.model.AuthViewModel
import com.ixvario.app.shared.api.IxvaRioRepository
import com.ixvario.app.shared.api.RetrofitClient
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ReglasCuentaTest {
    @get:Rule
    val servidor = ServidorPruebas

    private val tokenStore = TokenStore(ApplicationProvider.getApplicationContext())
    private val repo = IxvaRioRepository(tokenStore)

    /** Deja correr el hilo principal hasta que el view model publique un error. */
    private fun errorTras(vm: AuthViewModel, accion: () -> Unit): String? {
        accion()
        val limite = System.currentTimeMillis() + 10_000
        // The loop ends once loading is over and an error is set, or after 10 s. On timeout it
        // returns whatever error is there, which may be null.
        while (vm.state.value.let { it.cargando || it.error == null } && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return vm.state.value.error
    }

    @Test
    fun elViewModelTraduceLosErroresDeFirebaseYDelServidor() {
        val email = emailNuevo()
        // The account is registered and then logged out first. That way the next registration hits
        // a taken email, and the login uses a wrong password for an existing user.
        runBlocking { repo.registro(RegistroRequest(email, CLAVE)); repo.logout() }
        val vm = AuthViewModel(repo)
        assertEquals("Ese email ya esta registrado", errorTras(vm) { vm.registro(RegistroRequest(email, "otraclave")) })
        assertEquals("Correo o contraseña incorrectos", errorTras(vm) { vm.login(email, "otraclave") })
        // An address with no dot after the @ yields the format message.
        assertEquals("Email con formato no válido", errorTras(vm) { vm.login("ana@correo", CLAVE) })
        // A Google token that names nobody: Firebase's own message is shown as it is.
        assertTrue(errorTras(vm) { vm.entrarConGoogle("no-es-un-jwt") }!!.startsWith("[INVALID_IDP_RESPONSE]"))
    }

    @Test
    fun elPerfilRemotoSeFundeConElLocalSinBorrarDatos() = runBlocking {
        repo.registro(RegistroRequest(emailNuevo(), CLAVE))
        val api = RetrofitClient.api(tokenStore)
        // Only a name on the server: the local weight stays and the profile stays incomplete.
        tokenStore.guardarPerfil("Ana", "", "", 70.0, 0, "principiante", marcarCompleto = false)
        api.actualizarPerfil(mapOf("nombre" to "Ana Maria Lopez"))
        repo.sincronizarSesionEnSegundoPlano()
        var local = repo.perfilLocal()
        // The server's three-word name is split: the first word stays as nombre and the other two
        // become apellidos. The local weight and the incomplete flag are kept.
        assertEquals(listOf("Ana", "Maria Lopez", 70.0, false), listOf(local.nombre, local.apellidos, local.pesoKg, local.perfilCompleto))
        // A complete server profile completes the local one.
        api.actualizarPerfil(mapOf("genero" to "mujer", "altura" to 165, "peso_actual" to 61.5, "nivel_experiencia" to "elite"))
        repo.sincronizarSesionEnSegundoPlano()
        local = repo.perfilLocal()
        // The server's gender, height, weight and level replace the local values, and the profile
        // becomes complete.
        assertEquals(listOf("mujer", 61.5, 165, "elite", true), listOf(local.genero, local.pesoKg, local.alturaCm, local.nivel, local.perfilCompleto))
    }

    @Test
    fun mensajeHttpSegunElCodigoYElCuerpo() {
        fun http(codigo: Int, cuerpo: String) = HttpException(Response.error<Any>(codigo, cuerpo.toResponseBody()))
        // 401 and 403 get fixed messages whatever the body holds. A 400 shows the server's error
        // text when the body is JSON carrying one, and otherwise a generic hint.
        assertEquals("Sesion expirada. Cierra sesion y vuelve a entrar.", repo.mensajeHttp(http(401, "{\"error\":\"x\"}")))
        assertEquals("No tienes permiso para esta accion.", repo.mensajeHttp(http(403, "")))
        assertEquals("Falta nombre_rutina", repo.mensajeHttp(http(400, "{\"error\":\"Falta nombre_rutina\"}")))
        assertEquals("Datos incorrectos. Revisa el nombre y los ejercicios.", repo.mensajeHttp(http(400, "no es json")))
        // An empty error text falls through to the message built from the status code.
        assertEquals("Error del servidor (502)", repo.mensajeHttp(http(502, "{\"error\":\"\"}")))
        // A non-HTTP exception gives null, even when its message looks like a status code.
        assertNull(repo.mensajeHttp(IllegalStateException("400")))
    }

    @Test
    fun un401SeReintentaUnaVezConElTokenRenovado() = runBlocking {
        repo.registro(RegistroRequest(emailNuevo(), CLAVE))
        tokenStore.actualizarTokens("token-caducado")
        // The expired token makes the first call fail with 401. The repository renews the token
        // and retries once, so the call returns an empty list instead of throwing.
        assertEquals(emptyList<Any>(), repo.misRutinas())
        val renovado = tokenStore.tokenSync()
        // The stored token now equals the current Firebase user's ID token, read without forcing a
        // refresh.
        assertEquals(FirebaseAuth.getInstance().currentUser!!.getIdToken(false).await().token, renovado)
        assertNotEquals("token-caducado", renovado)
    }
}

package com.ixvario.app

import androidx.test.core.app.ApplicationProvider
import com.ixvario.app.entities.session.model.AnadirEjercicioRequest
import com.ixvario.app.entities.session.model.RegistrarSerieRequest
import com.ixvario.app.entities.session.model.RegistroRequest
import com.ixvario.app.entities.session.model.SeriePlanificada
import com.ixvario.app.entities.user.model.TokenStore
import com.ixvario.app.shared.api.IxvaRioRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class RutinasServidorTest {
    @get:Rule
    val servidor = ServidorPruebas

    @Test
    fun rutinaCreadaConEjerciciosVuelveIgualDelServidor() = runBlocking {
        val repo = IxvaRioRepository(TokenStore(ApplicationProvider.getApplicationContext()))
        // registro creates the account and leaves its session open for the calls below.
        repo.registro(RegistroRequest("rutinas@ixvario.test", "secreto1"))
        val plan = listOf(SeriePlanificada(60.0, 10), SeriePlanificada(70.0, 8))
        val id = repo.crearRutinaConEjercicios(
            "Pierna",
            listOf(
                AnadirEjercicioRequest(59, dia = 1, series = 2, repeticiones = 10, peso_kg = 60.0, series_plan = plan),
                AnadirEjercicioRequest(4, dia = 1, series = 3, repeticiones = 15),
            ),
        )

        assertEquals(listOf("Pierna"), repo.misRutinas().filter { it.id_rutina == id }.map { it.nombre })
        val detalle = repo.detalleRutina(id)
        assertEquals(listOf(59, 4), detalle.ejercicios.map { it.id_ejercicio })
        assertEquals(listOf(2, 3), detalle.ejercicios.map { it.series })
        assertEquals(listOf(10, 15), detalle.ejercicios.map { it.repeticiones })
        // The plan round-trips unchanged, and the name for exercise 59 is filled in as Leg Press.
        assertEquals(plan, detalle.ejercicios[0].series_plan)
        assertEquals("Leg Press", detalle.ejercicios[0].nombre)
    }

    @Test
    fun siUnEjercicioFallaLaRutinaNuevaSeBorra() = runBlocking {
        val repo = IxvaRioRepository(TokenStore(ApplicationProvider.getApplicationContext()))
        // A fresh email means an empty account, so an empty list after the failure shows the
        // half-built routine was deleted.
        repo.registro(RegistroRequest(emailNuevo(), CLAVE))
        val fallo = runCatching {
            repo.crearRutinaConEjercicios("Rota", listOf(AnadirEjercicioRequest(59, dia = 1), AnadirEjercicioRequest(9999, dia = 1)))
        }.exceptionOrNull()

        // The server's 400 for exercise 9999 reaches the caller as an HttpException.
        assertEquals(400, (fallo as HttpException).code())
        assertEquals(emptyList<String>(), repo.misRutinas().map { it.nombre })
    }

    @Test
    fun sinSesionEmpezarRegistrarSerieYPesoFallanConElErrorDelServidor() = runBlocking {
        // With no registro here, the token store holds no session.
        val repo = IxvaRioRepository(TokenStore(ApplicationProvider.getApplicationContext()))
        val codigos = listOf(
            runCatching { repo.iniciarEntrenamiento(null) },
            runCatching { repo.registrarSerie(1, RegistrarSerieRequest(59, 1, 10, 40.0)) },
            runCatching { repo.registrarPeso(70.0) },
        ).map { (it.exceptionOrNull() as? HttpException)?.code() }
        // Any failure that is not an HttpException maps to null and fails this comparison.
        assertEquals(listOf(401, 401, 401), codigos)
    }
}

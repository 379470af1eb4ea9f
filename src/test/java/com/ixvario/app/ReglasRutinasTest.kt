/*
 * Plain JUnit checks of routine data rules: the add and update exercise bodies, the mapping of an
 * API routine into RutinaDetalle, the id registry, and AppDatosCache. RutinaIdRegistry and
 * AppDatosCache are used without an instance, so their state lasts across tests in the JVM.
 */
package com.ixvario.app

import com.ixvario.app.entities.rutina.model.RutinaApi
import com.ixvario.app.entities.rutina.model.RutinaEjercicioApi
import com.ixvario.app.entities.rutina.model.RutinaIdRegistry
import com.ixvario.app.entities.session.model.AnadirEjercicioRequest
import com.ixvario.app.entities.session.model.Rutina
import com.ixvario.app.entities.session.model.RutinaDetalle
import com.ixvario.app.entities.session.model.SeriePlanificada
import com.ixvario.app.entities.session.model.buildActualizarEjercicioBody
import com.ixvario.app.entities.session.model.toApiBody
import com.ixvario.app.shared.lib.cache.AppDatosCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ReglasRutinasTest {
    /**
     * The first set has no kg and 0 reps, so "first set that has them" resolves to the second: 12
     * reps and 40 kg.
     */
    private val plan = listOf(SeriePlanificada(null, 0), SeriePlanificada(40.0, 12), SeriePlanificada(50.0, 8))

    @Test
    fun losCuerposDeEjercicioSiguenAlPlanOALosValoresSueltosConLimites() {
        // With a plan the count is its size and reps and kg come from the first set that has them.
        val conPlan = AnadirEjercicioRequest(5, dia = 2, series = 9, repeticiones = 3, descanso_segundos = 900, peso_kg = 1.0, series_plan = plan).toApiBody()
        // The plan overrides the loose values: 9 sets become 3, 3 reps become 12, 1.0 kg becomes
        // 40.0. The 900 s rest is capped at 600.
        assertEquals(listOf(3, 12, 40.0, 600, 2, plan), listOf(conPlan.series, conPlan.repeticiones, conPlan.peso_kg, conPlan.descanso_segundos, conPlan.dia_semana, conPlan.series_plan))
        val suelto = AnadirEjercicioRequest(5, dia = 1, series = 80, repeticiones = 0, descanso_segundos = -5, series_plan = emptyList()).toApiBody()
        // Without a plan, values are clamped: 80 sets become 50, 0 reps become 1 and -5 s becomes
        // 0. An empty plan is sent as null.
        assertEquals(listOf(50, 1, null, 0, null), listOf(suelto.series, suelto.repeticiones, suelto.peso_kg, suelto.descanso_segundos, suelto.series_plan))

        // The update builder keeps the same rules, and its 700 s rest is also capped at 600.
        val actualizado = buildActualizarEjercicioBody(series = 1, repeticiones = 6, descansoSegundos = 700, pesoKg = 20.0, seriesPlan = plan)
        assertEquals(listOf(3, 12, 40.0, 600, plan), listOf(actualizado.series, actualizado.repeticiones, actualizado.peso_kg, actualizado.descanso_segundos, actualizado.series_plan))
        // A plan with no reps or kg anywhere falls back to the arguments.
        val vacio = buildActualizarEjercicioBody(series = 0, repeticiones = -2, pesoKg = 20.0, seriesPlan = listOf(SeriePlanificada()))
        // The one empty set still makes the count 1 over the argument 0. Reps fall back to -2 and
        // are raised to 1, and kg falls back to 20.0.
        assertEquals(listOf(1, 1, 20.0), listOf(vacio.series, vacio.repeticiones, vacio.peso_kg))
        val sinPlan = buildActualizarEjercicioBody(series = 60, repeticiones = 0, seriesPlan = emptyList())
        // Left out, the rest comes out as 90 s.
        assertEquals(listOf(50, 1, null, 90, null), listOf(sinPlan.series, sinPlan.repeticiones, sinPlan.peso_kg, sinPlan.descanso_segundos, sinPlan.series_plan))
    }

    @Test
    fun elDetalleDeLaApiRellenaLoQueFaltaConElPlanElCatalogoYLaPosicion() {
        val detalle = RutinaApi(
            idRutina = "r-7",
            idUsuario = "abc",
            ejercicios = listOf(
                RutinaEjercicioApi(idRutinaEjercicio = "91", idEjercicio = 59, series = 2, repeticiones = 10, pesoKg = 30.0, nombre = "Mi prensa"),
                RutinaEjercicioApi(idEjercicio = 59, seriesPlan = plan.drop(1)),
                RutinaEjercicioApi(seriesPlan = emptyList()),
            ),
        ).toDetalle()
        // A missing name becomes "" and the non-numeric user id becomes 0.
        assertEquals(listOf("", 0), listOf(detalle.nombre, detalle.id_usuario))
        val (propio, delPlan, vacio) = detalle.ejercicios
        // An exercise with its own id, values and name keeps them; orden is its 1-based position.
        assertEquals(listOf(91, 1, 2, 10, 30.0, "Mi prensa"), listOf(propio.id_rutina_ejercicio, propio.orden, propio.series, propio.repeticiones, propio.peso_kg, propio.nombre))
        // With no id of its own it takes its position, 2. Its two-set plan supplies 2, 12 and
        // 40.0, and the catalogue entry for 59 supplies the name and group.
        assertEquals(listOf(2, 2, 2, 12, 40.0, "Leg Press", "piernas"), listOf(delPlan.id_rutina_ejercicio, delPlan.orden, delPlan.series, delPlan.repeticiones, delPlan.peso_kg, delPlan.nombre, delPlan.grupo_muscular))
        // With nothing set, an empty plan stays null and exercise 0 gets no name.
        assertEquals(listOf(3, 0, 1, 3, 0, 60, null, null, null), listOf(vacio.id_rutina_ejercicio, vacio.id_ejercicio, vacio.dia, vacio.series, vacio.repeticiones, vacio.descanso_segundos, vacio.peso_kg, vacio.series_plan, vacio.nombre))
        assertEquals(listOf(detalle.id_rutina), detalle.ejercicios.map { it.id_rutina }.distinct())
    }

    @Test
    fun elRegistroDeIdsDaEnterosEstablesYDevuelveElIdDeLaApi() {
        // A digit string maps to its own number, while other strings get a positive number that
        // repeats on each call.
        assertEquals(42, RutinaIdRegistry.registrar("42"))
        val id = RutinaIdRegistry.registrar("rutina-abc")
        assertTrue(id > 0)
        assertEquals(id, RutinaIdRegistry.registrar("rutina-abc"))
        assertEquals("rutina-abc", RutinaIdRegistry.idApi(id))
        // Routines and their exercises keep separate maps; an unknown id comes back as its digits.
        assertEquals(id.toString(), RutinaIdRegistry.idApiEjercicio(id))
        // registrarEjercicio yields the same number registrar gave this string, and only then does
        // idApiEjercicio return the string.
        assertEquals(id, RutinaIdRegistry.registrarEjercicio("rutina-abc"))
        assertEquals("rutina-abc", RutinaIdRegistry.idApiEjercicio(id))
        assertEquals("777", RutinaIdRegistry.idApi(777))
    }

    @Test
    fun laCacheCaducaLaListaALosDiezMinutosYSoloLaSesionBorraLosDetalles() {
        val rutina = Rutina(1, 1, "Pierna", null, 0, null)
        AppDatosCache.guardarRutinas(listOf(rutina), mapOf(1 to "2 ejercicios"), emptyMap())
        AppDatosCache.guardarDetalleRutina(RutinaDetalle(1, 1, "Pierna", null, 0, null, emptyList()))
        assertTrue(AppDatosCache.rutinasEnCache())
        val guardadasEn = AppDatosCache::class.java.getDeclaredField("rutinasGuardadasEn").apply { isAccessible = true }
        // A save time 10 minutes plus 1 ms ago puts the list just past its limit without waiting;
        // reflection reaches the private field.
        guardadasEn.setLong(AppDatosCache, System.currentTimeMillis() - 10 * 60 * 1000L - 1)
        assertFalse(AppDatosCache.rutinasEnCache())
        // Expiry only affects rutinasEnCache, so the stored list is still returned.
        assertEquals(listOf(rutina), AppDatosCache.rutinas())

        // This drops the list and its summaries but keeps the detail.
        AppDatosCache.invalidarListaRutinas()
        assertNull(AppDatosCache.rutinas())
        assertEquals(emptyMap<Int, String>(), AppDatosCache.resumenesRutinas())
        assertNotNull(AppDatosCache.detalleRutina(1))
        // After limpiarSesion the catalogue is the very same instance, checked by identity.
        val catalogo = AppDatosCache.catalogo()
        AppDatosCache.limpiarSesion()
        assertNull(AppDatosCache.detalleRutina(1))
        assertTrue(catalogo === AppDatosCache.catalogo())
    }
}

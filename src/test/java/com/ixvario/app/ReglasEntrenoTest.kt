/*
 * Tests training helpers without any UI. It checks the tonnage total and the text formats for
 * tonnage, timers, durations and record dates. It then checks how AppViewModel's per-exercise
 * timer adds up into the session's duration. The timer test depends on both real time and
 * Robolectric's paused main looper, so each step sleeps and also advances the looper.
 */
package com.ixvario.app

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixvario.app.entities.entreno.api.EntrenosRegistroStore
import com.ixvario.app.entities.session.model.SerieSesionDato
import com.ixvario.app.entities.user.model.TokenStore
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.api.IxvaRioRepository
import com.ixvario.app.shared.lib.calcularTonelajeKg
import com.ixvario.app.shared.lib.formatearCronometro
import com.ixvario.app.shared.lib.formatearDuracionEntrenamiento
import com.ixvario.app.shared.lib.formatearFechaRegistroCorta
import com.ixvario.app.shared.lib.formatearTonelaje
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

@RunWith(RobolectricTestRunner::class)
class ReglasEntrenoTest {
    @Test
    fun tonelajeYFormatosDelEntrenamiento() {
        val series = listOf(
            listOf(SerieSesionDato(1, 40.0, 10, false), SerieSesionDato(2, 50.0, 0, true), SerieSesionDato(3, 60.0, 0, false)),
            listOf(SerieSesionDato(1, 0.0, 12, true), SerieSesionDato(2, 12.5, 8, true)),
        )
        assertEquals(102.5, calcularTonelajeKg(series), 0.0)
        // Negative tonnage shows as 0 kg, whole values drop the decimal, and 102.46 rounds to one
        // decimal as 102.5 kg.
        assertEquals(listOf("0 kg", "0 kg", "90 kg", "102.5 kg"), listOf(-1.0, 0.0, 90.0, 102.46).map(::formatearTonelaje))
        // Minutes do not roll over into hours: 3725 s is 62 min 5 s, shown as 62:05.
        assertEquals(listOf("00:00", "01:05", "62:05"), listOf(0L, 65L, 3725L).map(::formatearCronometro))
        // Once there are minutes, seconds are dropped: 3725 s is 1 h 2 min 5 s and reads 1h 2 min.
        // Exact hours leave out the minutes.
        assertEquals(listOf("59s", "1 min", "1h", "1h 2 min"), listOf(59L, 60L, 3600L, 3725L).map(::formatearDuracionEntrenamiento))
        // A date from today is written with Hoy. Other dates give the day and an abbreviated
        // month, with no year.
        assertEquals("Hoy a las 07:05", formatearFechaRegistroCorta(LocalDate.now().atTime(LocalTime.of(7, 5))))
        assertEquals("3 feb a las 18:30", formatearFechaRegistroCorta(LocalDateTime.of(2020, 2, 3, 18, 30)))
    }

    @Test
    fun elCronometroSumaPorEjercicioYLaSesionSumaLosEjercicios() {
        val vm = AppViewModel(IxvaRioRepository(TokenStore(ApplicationProvider.getApplicationContext())))
        // The timer reads the real clock: each step waits 1.5 s, which counts as 1 s.
        fun esperar() {
            Thread.sleep(1_500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        vm.iniciarSesionRegistro(7, "Cronometrada")
        vm.alEntrarEjercicioSesion(0)
        esperar()
        assertEquals(1L, vm.cronometroEjercicioSeg.value)
        vm.alEntrarEjercicioSesion(1)
        // Entering a new exercise shows that exercise's own count, which starts at 0.
        assertEquals(0L, vm.cronometroEjercicioSeg.value)
        esperar()
        vm.detenerCronometroEjercicio()
        esperar()
        // Coming back to the first exercise adds to its time; the stopped wait counts nowhere.
        vm.alEntrarEjercicioSesion(0)
        esperar()
        vm.finalizarSesionRegistro()

        // The session time is 1 s on exercise 0, 1 s on exercise 1 and 1 more second on exercise 0
        // after returning, so 3 s in all. The step taken while stopped adds nothing.
        assertEquals(3L, EntrenosRegistroStore.todos().single { it.nombreRutina == "Cronometrada" }.duracionSegundos)
        // Finishing the session resets the exercise timer that is shown.
        assertEquals(0L, vm.cronometroEjercicioSeg.value)
    }
}

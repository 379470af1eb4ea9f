/*
 * Checks the weekly figures from calcularEstadisticasTu against a fixed reference Wednesday, and
 * the chart of ProgresoDetalleScreen through the labels it shows as range and metric chips are
 * clicked.
 */
package com.ixvario.app

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ixvario.app.entities.session.model.RegistroEntrenamientoInicio
import com.ixvario.app.pages.tu.ui.ProgresoDetalleScreen
import com.ixvario.app.pages.tu.ui.StatsSemana
import com.ixvario.app.pages.tu.ui.calcularEstadisticasTu
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class ReglasProgresoTest {
    /** The screen under test is shown in a bare ComponentActivity, which the app's manifest lacks. */
    @get:Rule(order = 0)
    val actividad = TestRule { base, _ ->
        val contexto = ApplicationProvider.getApplicationContext<Context>()
        // This runs when the rule is applied, before any statement is evaluated, so the activity
        // is registered before the compose rule at order 1 launches it.
        shadowOf(contexto.packageManager).addActivityIfNotPresent(ComponentName(contexto, ComponentActivity::class.java))
        base
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Each record is stamped at noon of its date in the system zone, well away from midnight, so
     * it maps back to that same day.
     */
    private fun registro(fecha: LocalDate, kg: Double, segundos: Long = 0, series: Int = 0) = RegistroEntrenamientoInicio(
        0, 1, "R", fecha.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), segundos, series, kg, emptyList(),
    )

    @Test
    fun semanaKilosPorSemanaYRachaDeLosRegistros() {
        val miercoles = LocalDate.of(2026, 12, 16)
        val registros = listOf(
            registro(miercoles.minusDays(1), 100.0, 600, 5), // this week (Tuesday)
            registro(miercoles.minusDays(2), 20.0, 60, 1), // this week (Monday)
            registro(miercoles.minusDays(3), 30.0), // last week (Sunday)
            registro(miercoles.minusWeeks(2), 40.0),
            registro(miercoles.minusWeeks(4), 50.0),
            registro(miercoles.minusWeeks(12), 999.0), // outside the twelve weeks
        )
        val stats = calcularEstadisticasTu(registros, miercoles)
        // The Monday and Tuesday before the Wednesday fall in this week: 100+20 kg, 600+60 s and
        // 5+1 sets.
        assertEquals(StatsSemana(120.0, 660, 6), stats.semana)
        // Weeks run Monday to Sunday. In the twelve buckets, oldest first, index 10 gets last
        // Sunday's 30, 9 gets 40 and 7 gets 50. The record twelve weeks back lands before index 0.
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 50f, 0f, 40f, 30f, 120f), stats.kgPorSemana)
        // The streak is this week, last week and two weeks back, holding 2+1+1 records; the empty
        // third week back ends it.
        assertEquals(listOf(3, 4), listOf(stats.rachaSemanas, stats.entrenosEnRacha))
        // The six dates are all distinct, and the count includes the record outside the twelve
        // weeks.
        assertEquals(6, stats.diasConEntreno.size)
        // With nothing yet this week the streak still counts up to last week; a gap ends it.
        val sinEstaSemana = calcularEstadisticasTu(registros.drop(2), miercoles)
        assertEquals(listOf(2, 2), listOf(sinEstaSemana.rachaSemanas, sinEstaSemana.entrenosEnRacha))
        // With last week's Sunday also dropped, last week is empty, so the streak is 0 even though
        // two weeks back still has a record.
        assertEquals(0, calcularEstadisticasTu(registros.drop(3), miercoles).rachaSemanas)
    }

    /**
     * The screen takes today from LocalDate.now(). Today's two records share a bucket of 100 kg,
     * 900 s and 5 sets. The future record is never counted; its 2000 kg would otherwise be every
     * maximum.
     */
    @Test
    fun laGraficaSumaCadaMetricaPorTramoDentroDelRango() {
        val hoy = LocalDate.now()
        compose.setContent {
            ProgresoDetalleScreen(
                registros = listOf(
                    registro(hoy, 60.0, 600, 3),
                    registro(hoy, 40.0, 300, 2),
                    registro(hoy.minusDays(20), 150.0),
                    registro(hoy.minusDays(100), 300.0),
                    registro(hoy.minusDays(400), 1000.0), // older than every range
                    registro(hoy.plusDays(1), 2000.0), // dated after today
                ),
                onVolver = {},
            )
        }
        // The top axis label is the largest bucket of the range.
        listOf("1M" to "150 kg", "3M" to "150 kg", "6M" to "300 kg", "1A" to "300 kg", "7D" to "100 kg").forEach { (rango, maximo) ->
            compose.onNodeWithText(rango).performClick()
            compose.onNodeWithText(maximo).assertExists()
        }
        // Chip state carries over, so time is shown while 7D is still chosen; 900 s appears as 15
        // min.
        compose.onNodeWithText("Tiempo").performClick()
        compose.onNodeWithText("15 min").assertExists()
        compose.onNodeWithText("7 min").assertExists()
        // The last week of 1M is the current one, so today's five sets are counted.
        compose.onNodeWithText("Series").performClick()
        compose.onNodeWithText("1M").performClick()
        compose.onNodeWithText("5").assertExists()
        compose.onNodeWithText("AAA").performClick()
        compose.onNodeWithText("ENE").assertExists()
    }
}

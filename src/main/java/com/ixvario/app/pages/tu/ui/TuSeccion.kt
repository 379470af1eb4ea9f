/*
 * Builds the "Tu" section from the view model's registrosInicio. calcularEstadisticasTu turns the
 * records into the current week's totals, a twelve-entry series of weekly kilos, the set of days
 * trained and the streak, and three cards draw those values. A local flag swaps the whole section
 * for ProgresoDetalleScreen and reports every change to the caller. The stats are cached against
 * the record list, so they are recomputed only when a different list arrives.
 */
package com.ixvario.app.pages.tu.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixvario.app.entities.session.model.RegistroEntrenamientoInicio
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.shared.lib.formatearDuracionEntrenamiento
import com.ixvario.app.shared.lib.formatearTonelaje
import com.ixvario.app.shared.ui.theme.IxvaRioCard
import com.ixvario.app.shared.ui.theme.acentoInteractivo
import com.ixvario.app.shared.ui.theme.resaltadoPlano
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** Semanas que muestra la gráfica de kilos por semana, la actual incluida. */
private const val SEMANAS_KG = 12

/** Iniciales de lunes a domingo para la fila de días de la semana. */
private val INICIALES_DIAS = listOf("L", "M", "X", "J", "V", "S", "D")

/**
 * Sección Tu: estadísticas de los entrenamientos registrados en la app y, al pulsar la tarjeta de
 * la semana, el detalle de progreso. onDetalleAbierto recibe si el detalle está abierto cada vez
 * que cambia y al entrar la sección, para que el contenedor oculte o muestre su cabecera.
 */
@Composable
fun TuSeccion(appVm: AppViewModel, onDetalleAbierto: (Boolean) -> Unit) {
    // Each new record list recomposes the section and, through the remember key below, recomputes
    // the stats.
    val registros by appVm.registrosInicio.collectAsState()
    // Plain remember: the flag goes back to false whenever the section leaves composition and
    // returns.
    var detalleAbierto by remember { mutableStateOf(false) }
    // The effect runs after composition, so the caller learns of a change one composition after
    // the flag flips.
    LaunchedEffect(detalleAbierto) { onDetalleAbierto(detalleAbierto) }

    // Returning early means the stats are neither computed nor drawn while the detail is open.
    if (detalleAbierto) {
        // onVolver clears the flag, which restarts the effect above with false so the header comes
        // back.
        ProgresoDetalleScreen(registros = registros, onVolver = { detalleAbierto = false })
        return
    }

    // hoy is read when this block runs, so week boundaries stay as computed until registros
    // changes to an unequal list.
    val stats = remember(registros) { calcularEstadisticasTu(registros) }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Only the week card is clickable; it is the single way into the detail.
        item { TarjetaSemanaTu(stats.semana, onClick = { detalleAbierto = true }) }
        item { TarjetaKgPorSemana(stats.kgPorSemana) }
        item { TarjetaDiasYRacha(stats) }
    }
}

/**
 * Calcula las estadísticas de la sección Tu a partir de los registros. Las semanas van de lunes a
 * domingo en la zona horaria del dispositivo. La racha cuenta semanas seguidas con al menos un
 * entreno hasta la actual; si esta semana aún no hay ninguno, cuenta hasta la anterior.
 */
internal fun calcularEstadisticasTu(
    registros: List<RegistroEntrenamientoInicio>,
    hoy: LocalDate = LocalDate.now()
): EstadisticasTu {
    // Records are stored as epoch milliseconds and turned into local dates in the device zone, so
    // a late-night record can fall on a different day than in UTC.
    val zona = ZoneId.systemDefault()
    // with(MONDAY) moves within the Monday-to-Sunday week: a Sunday goes back six days, a Monday
    // stays itself.
    val lunesActual = hoy.with(DayOfWeek.MONDAY)
    // Each record's date is computed once and reused both for grouping by week and for
    // diasConEntreno.
    val fechas = registros.associateWith { Instant.ofEpochMilli(it.fechaEpochMs).atZone(zona).toLocalDate() }
    // Weeks without records get no key at all, which the streak loop below relies on to stop.
    val porSemana = registros.groupBy { fechas.getValue(it).with(DayOfWeek.MONDAY) }

    // A week without records gives an empty list, so all three totals come out as zero.
    val estaSemana = porSemana[lunesActual].orEmpty()
    val semana = StatsSemana(
        kilos = estaSemana.sumOf { it.tonelajeKg },
        tiempoSeg = estaSemana.sumOf { it.duracionSegundos },
        series = estaSemana.sumOf { it.seriesTotales }
    )

    // De la semana más antigua a la actual.
    val kgPorSemana = (SEMANAS_KG - 1 downTo 0).map { n ->
        porSemana[lunesActual.minusWeeks(n.toLong())].orEmpty().sumOf { it.tonelajeKg }.toFloat()
    }

    // Example: records in this week and the two before give a streak of 3; none yet this week but
    // records in the two previous weeks give 2; nothing this week or last gives 0.
    var lunes = if (porSemana.containsKey(lunesActual)) lunesActual else lunesActual.minusWeeks(1)
    var rachaSemanas = 0
    var entrenosEnRacha = 0
    // The loop stops at the first week missing from porSemana, so it runs at most once per
    // distinct week with records.
    while (true) {
        val delaSemana = porSemana[lunes] ?: break
        // One week added to the streak, plus every record of that week added to the count.
        rachaSemanas++
        entrenosEnRacha += delaSemana.size
        lunes = lunes.minusWeeks(1)
    }

    // diasConEntreno holds days from every week; the days card picks out the current week itself.
    return EstadisticasTu(
        semana = semana,
        kgPorSemana = kgPorSemana,
        diasConEntreno = fechas.values.toSet(),
        rachaSemanas = rachaSemanas,
        entrenosEnRacha = entrenosEnRacha
    )
}

/**
 * The whole card triggers onClick; "Ver progreso" is only a label.
 */
@Composable
private fun TarjetaSemanaTu(semana: StatsSemana, onClick: () -> Unit) {
    IxvaRioCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Esta semana", color = textoClaro, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(12.dp))
            // SpaceBetween spreads the three values from edge to edge.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                DatoSemana("Kilos", formatearTonelaje(semana.kilos))
                DatoSemana("Tiempo", formatearDuracionEntrenamiento(semana.tiempoSeg))
                DatoSemana("Series", semana.series.toString())
            }
            Spacer(Modifier.height(12.dp))
            Text("Ver progreso", color = acentoInteractivo, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/**
 * Label above value; also reused by the streak row.
 */
@Composable
private fun DatoSemana(etiqueta: String, valor: String) {
    Column {
        Text(etiqueta, color = textoSuave, style = MaterialTheme.typography.bodySmall)
        Text(valor, color = textoClaro, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    }
}

/** Barras de kilos por semana; cada barra es proporcional a la semana con más kilos. */
@Composable
private fun TarjetaKgPorSemana(kgPorSemana: List<Float>) {
    // The tallest bar is the heaviest week; an empty list falls back to 0f.
    val maximo = kgPorSemana.maxOrNull() ?: 0f
    IxvaRioCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Kilos por semana", color = textoClaro, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(
                "Últimas $SEMANAS_KG semanas · máx. ${formatearTonelaje(maximo.toDouble())}",
                color = textoSuave,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(12.dp))
            // A fixed 80dp height with bottom alignment makes every bar grow upward from one
            // baseline.
            Row(
                modifier = Modifier.fillMaxWidth().height(80.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                kgPorSemana.forEach { kg ->
                    // Semanas sin kilos dejan una barra mínima para que se vea la posición.
                    val fraccion = if (maximo > 0f) (kg / maximo).coerceIn(0.03f, 1f) else 0.03f
                    // Weight 1f gives each week an equal width; the colour tells weeks with kilos
                    // from empty ones.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(fraccion)
                            .clip(RoundedCornerShape(2.dp))
                            .background(if (kg > 0f) acentoInteractivo else resaltadoPlano)
                    )
                }
            }
        }
    }
}

/** Días de esta semana con entreno y la racha de semanas seguidas entrenando. */
@Composable
private fun TarjetaDiasYRacha(stats: EstadisticasTu) {
    // This Monday comes from LocalDate.now() at composition, separately from the hoy used for the
    // stats.
    val lunes = LocalDate.now().with(DayOfWeek.MONDAY)
    IxvaRioCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Días de entreno", color = textoClaro, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(12.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Index i runs 0 to 6, so each initial lines up with Monday plus i days.
                INICIALES_DIAS.forEachIndexed { i, inicial ->
                    val entreno = lunes.plusDays(i.toLong()) in stats.diasConEntreno
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(inicial, color = textoSuave, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(4.dp))
                        Box(
                            modifier = Modifier
                                .size(14.dp)
                                .clip(CircleShape)
                                .background(if (entreno) acentoInteractivo else resaltadoPlano)
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Only exactly 1 takes the singular; 0 shows "0 semanas".
                DatoSemana("Racha", if (stats.rachaSemanas == 1) "1 semana" else "${stats.rachaSemanas} semanas")
                DatoSemana("Entrenos en racha", stats.entrenosEnRacha.toString())
            }
        }
    }
}

/*
 * Shows a workout progress screen that plots totals from training records for a chosen metric and
 * time range as an area-and-line chart. ProgresoDetalleScreen holds the metric and range
 * selections as remembered state and recomputes chart data through calcularPuntosGrafica only when
 * the records, metric or range change. The computed DatosGrafica feeds GraficaProgresoDetalle,
 * while FilaFiltrosProgreso and FilaRangoTiempo report new selections back through callbacks that
 * write that state. calcularPuntosGrafica splits the range into day, Monday-to-Sunday week or
 * calendar-month buckets in the device time zone, sums valorMetrica per bucket, and builds Spanish
 * axis labels and a date-range subtitle.
 */
package com.ixvario.app.pages.tu.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvario.app.entities.session.model.RegistroEntrenamientoInicio
import com.ixvario.app.shared.lib.formatearDuracionEntrenamiento
import com.ixvario.app.shared.lib.formatearTonelaje
import com.ixvario.app.shared.ui.theme.acentoInteractivo
import com.ixvario.app.shared.ui.theme.bordePlano
import com.ixvario.app.shared.ui.theme.navyDeep
import com.ixvario.app.shared.ui.theme.resaltadoPlano
import com.ixvario.app.shared.ui.theme.superficiePlana
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Entry screen: owns the metric and range selections and lays out the top bar, metric chips, chart
 * and range selector from top to bottom.
 */
@Composable
fun ProgresoDetalleScreen(
    registros: List<RegistroEntrenamientoInicio>,
    onVolver: () -> Unit
) {
    // Starts on kilos over the three-month range; plain remember keeps both choices across
    // recompositions but not across configuration changes.
    var metrica by remember { mutableStateOf(MetricaProgreso.KILOS) }
    var rango by remember { mutableStateOf(RangoProgreso.M3) }

    // Cached on all three inputs because the computation rescans every record for each bucket;
    // today's date is read inside, so the result is only refreshed when one of these keys changes.
    val datos = remember(registros, metrica, rango) {
        calcularPuntosGrafica(registros, metrica, rango)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(navyDeep)
    ) {
        Surface(
            color = navyDeep,
            shadowElevation = 0.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onVolver) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Volver",
                        tint = textoClaro,
                        modifier = Modifier.size(24.dp)
                    )
                }
                Text(
                    text = "Progreso",
                    color = textoClaro,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center
                )
                IconButton(onClick = { }) {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = "Opciones",
                        tint = textoClaro,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
        }

        // weight(1f) gives this column all the height left below the top bar, which the chart then
        // shares with the filter and range rows.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            FilaFiltrosProgreso(
                metrica = metrica,
                onMetrica = { metrica = it }
            )

            Spacer(modifier = Modifier.height(8.dp))

            // The chart takes weight(1f) so it grows to fill whatever space the chip row and range
            // row leave.
            GraficaProgresoDetalle(
                puntos = datos.valores,
                etiquetasEjeX = datos.etiquetasEjeX,
                metrica = metrica,
                maxValor = datos.maxValor,
                subtitulo = datos.subtituloRango,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
            )

            FilaRangoTiempo(
                seleccionado = rango,
                onSeleccionar = { rango = it },
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp)
            )
        }
    }
}

/**
 * Chip row scrolls horizontally so the fixed chip plus one chip per metric never get clipped on
 * narrow screens.
 */
@Composable
private fun FilaFiltrosProgreso(
    metrica: MetricaProgreso,
    onMetrica: (MetricaProgreso) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ChipFiltro(
            texto = "Entrenamiento",
            seleccionado = true,
            onClick = { },
            icono = {
                Icon(
                    imageVector = Icons.Default.FitnessCenter,
                    contentDescription = null,
                    tint = textoClaro,
                    modifier = Modifier.size(16.dp)
                )
            }
        )
        // One chip per MetricaProgreso entry in declaration order; only the entry equal to the
        // current metrica is drawn as selected.
        MetricaProgreso.entries.forEach { m ->
            ChipFiltro(
                texto = m.etiqueta,
                seleccionado = metrica == m,
                onClick = { onMetrica(m) }
            )
        }
    }
}

/**
 * Pill-shaped toggle chip whose fill, border, text colour and weight switch on seleccionado.
 */
@Composable
private fun ChipFiltro(
    texto: String,
    seleccionado: Boolean,
    onClick: () -> Unit,
    icono: (@Composable () -> Unit)? = null
) {
    val forma = RoundedCornerShape(20.dp)
    // clip comes before background and clickable so both the fill and the ripple follow the
    // rounded shape, and padding comes after clickable so the whole padded area is tappable.
    Row(
        modifier = Modifier
            .clip(forma)
            .background(if (seleccionado) resaltadoPlano else superficiePlana)
            .border(
                1.dp,
                if (seleccionado) acentoInteractivo else bordePlano,
                forma
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The optional leading icon is only drawn when a composable is supplied.
        icono?.invoke()
        Text(
            text = texto,
            color = if (seleccionado) textoClaro else textoSuave,
            fontSize = 14.sp,
            fontWeight = if (seleccionado) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

/**
 * Segmented range selector: each RangoProgreso entry gets weight(1f), so all segments share the
 * row width equally.
 */
@Composable
private fun FilaRangoTiempo(
    seleccionado: RangoProgreso,
    onSeleccionar: (RangoProgreso) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(superficiePlana)
            .padding(4.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        RangoProgreso.entries.forEach { r ->
            val activo = r == seleccionado
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (activo) resaltadoPlano else Color.Transparent)
                    .clickable { onSeleccionar(r) }
                    .padding(vertical = 10.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = r.etiqueta,
                    color = if (activo) textoClaro else textoSuave,
                    fontSize = 13.sp,
                    fontWeight = if (activo) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}

/**
 * Chart layout: subtitle, then a row holding a 44dp Y-axis column, an 8dp spacer and the canvas,
 * then X-axis labels whose 52dp start padding equals that column plus spacer so they start under
 * the canvas.
 */
@Composable
private fun GraficaProgresoDetalle(
    puntos: List<Float>,
    etiquetasEjeX: List<String>,
    metrica: MetricaProgreso,
    maxValor: Float,
    subtitulo: String,
    modifier: Modifier = Modifier
) {
    // Floors the scale at 1 so an all-zero series never divides by zero; with maxValor 0 every
    // point sits on the baseline and the axis reads 1, 0.5 and 0 in the metric's format.
    val maxY = maxOf(maxValor, 1f)
    Column(modifier = modifier) {
        Text(
            text = subtitulo,
            color = textoSuave,
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 48.dp, bottom = 8.dp)
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // SpaceBetween puts the max label at the top, the half label in the middle and zero at
            // the bottom, roughly matching the three grid lines.
            Column(
                modifier = Modifier
                    .width(44.dp)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.End
            ) {
                Text(formatearValorEje(maxY, metrica), color = textoSuave, fontSize = 11.sp)
                Text(formatearValorEje(maxY / 2f, metrica), color = textoSuave, fontSize = 11.sp)
                Text(formatearValorEje(0f, metrica), color = textoSuave, fontSize = 11.sp)
            }
            Spacer(modifier = Modifier.width(8.dp))
            Canvas(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
            ) {
                // Padding is in pixels, not dp; 8px horizontally exceeds the 6px marker radius, so
                // edge markers stay inside the canvas.
                val padX = 8f
                val padY = 12f
                val w = size.width - padX * 2
                val h = size.height - padY * 2
                if (w <= 0f || h <= 0f) return@Canvas

                val gridColor = bordePlano.copy(alpha = 0.6f)
                // Three grid lines at padY, padY + h/2 and padY + h, matching the max, half and
                // zero labels.
                repeat(3) { i ->
                    val y = padY + i * h / 2f
                    drawLine(
                        color = gridColor,
                        start = Offset(padX, y),
                        end = Offset(padX + w, y),
                        strokeWidth = 1f
                    )
                }

                // Grid lines are still drawn when there are no points; only the series is skipped.
                if (puntos.isEmpty()) return@Canvas
                // Spreads points across the full width, e.g. 12 weekly buckets on w = 1100 give
                // stepX = 100; a single point sits at padX because its index is 0.
                val stepX = if (puntos.size <= 1) w else w / (puntos.size - 1).coerceAtLeast(1)

                val coords = puntos.mapIndexed { i, v ->
                    val x = padX + i * stepX
                    // Screen Y grows downward, so the value fraction is subtracted from the bottom
                    // edge; e.g. v = 250, maxY = 500, h = 400 gives y = 12 + 400 - 200 = 212, and
                    // values above maxY are clamped to the top.
                    val y = padY + h - (v / maxY).coerceIn(0f, 1f) * h
                    Offset(x, y)
                }

                // The area polygon drops to the baseline under the first and last points and
                // closes, so the gradient fills only beneath the line.
                val pathArea = Path().apply {
                    moveTo(coords.first().x, padY + h)
                    coords.forEach { lineTo(it.x, it.y) }
                    lineTo(coords.last().x, padY + h)
                    close()
                }
                drawPath(
                    path = pathArea,
                    brush = Brush.verticalGradient(
                        listOf(
                            acentoInteractivo.copy(alpha = 0.4f),
                            acentoInteractivo.copy(alpha = 0.02f)
                        )
                    )
                )

                // One segment per consecutive pair; a single-point series draws no line, just its
                // marker.
                for (i in 0 until coords.lastIndex) {
                    drawLine(
                        color = acentoInteractivo,
                        start = coords[i],
                        end = coords[i + 1],
                        strokeWidth = 3f,
                        cap = StrokeCap.Round
                    )
                }
                // An accent disc with a smaller background-coloured disc on top gives each point a
                // hollow ring look.
                coords.forEach { p ->
                    drawCircle(color = acentoInteractivo, radius = 6f, center = p)
                    drawCircle(color = navyDeep, radius = 3f, center = p)
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Labels are spread with SpaceBetween, first flush left and last flush right, rather than
        // placed at each point's x, so middle labels only line up approximately.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 52.dp, end = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            etiquetasEjeX.forEach { e ->
                Text(e, color = textoSuave, fontSize = 11.sp)
            }
        }
    }
}

/**
 * Turns raw records into per-bucket totals, X labels, the maximum value and a subtitle for the
 * chosen metric and range.
 */
private fun calcularPuntosGrafica(
    registros: List<RegistroEntrenamientoInicio>,
    metrica: MetricaProgreso,
    rango: RangoProgreso
): DatosGrafica {
    // The same system zone is used both for today's date and for converting record timestamps, so
    // bucket boundaries and record days agree.
    val zona = ZoneId.systemDefault()
    val hoy = LocalDate.now()

    val (inicio, buckets) = when (rango) {
        // Seven daily buckets ending today, e.g. with today on a Wednesday the first bucket is the
        // previous Thursday.
        RangoProgreso.D7 -> {
            val start = hoy.minusDays(6)
            val b = (0..6).map { start.plusDays(it.toLong()) }
            start to b
        }
        RangoProgreso.M1 -> {
            // Like M3, the range begins on a Monday, so the four weekly buckets are full weeks and
            // the last one is the current week.
            val start = hoy.minusWeeks(3).with(DayOfWeek.MONDAY)
            val b = (0..3).map { semana ->
                start.plusWeeks(semana.toLong())
            }
            start to b
        }
        RangoProgreso.M3 -> {
            // Going back 11 weeks and snapping to that week's Monday yields 12 Monday-start weeks;
            // if today is a Sunday, the snap moves to the Monday six days earlier, not forward.
            val start = hoy.minusWeeks(11).with(DayOfWeek.MONDAY)
            val b = (0..11).map { start.plusWeeks(it.toLong()) }
            start to b
        }
        RangoProgreso.M6 -> {
            // Same scheme as M3 with 24 weekly buckets.
            val start = hoy.minusWeeks(23).with(DayOfWeek.MONDAY)
            val b = (0..23).map { start.plusWeeks(it.toLong()) }
            start to b
        }
        RangoProgreso.YTD -> {
            // One bucket per month from January through the current month, so in January there is
            // exactly one bucket.
            val start = LocalDate.of(hoy.year, 1, 1)
            val meses = (1..hoy.monthValue).toList()
            val b = meses.map { start.plusMonths(it.toLong() - 1) }
            start to b
        }
        RangoProgreso.A1 -> {
            // Twelve month-start buckets: if today falls in month m, the first bucket is the first
            // day of month m - 11 and the last is the current month.
            val start = hoy.minusMonths(11).withDayOfMonth(1)
            val b = (0..11).map { start.plusMonths(it.toLong()) }
            start to b
        }
    }
    // Weekly and monthly buckets can run past today, but records dated after today are already
    // dropped by the filter below.
    val fin = hoy

    // Each record's epoch-millisecond timestamp becomes a local date, and anything before the
    // range start or after today is excluded from every bucket.
    val filtrados = registros.filter { reg ->
        val d = Instant.ofEpochMilli(reg.fechaEpochMs).atZone(zona).toLocalDate()
        d >= inicio && d <= fin
    }

    // Each bucket rescans the filtered list, so the cost is buckets times records; empty buckets
    // sum to 0.
    val valores = when (rango) {
        RangoProgreso.D7 -> {
            buckets.map { dia ->
                filtrados
                    .filter {
                        Instant.ofEpochMilli(it.fechaEpochMs)
                            .atZone(zona)
                            .toLocalDate() == dia
                    }
                    .sumOf { valorMetrica(it, metrica) }
                    .toFloat()
            }
        }
        RangoProgreso.YTD, RangoProgreso.A1 -> {
            buckets.map { mesInicio ->
                val mesFin = mesInicio.plusMonths(1).minusDays(1)
                filtrados
                    .filter { reg ->
                        val d = Instant.ofEpochMilli(reg.fechaEpochMs).atZone(zona).toLocalDate()
                        d >= mesInicio && d <= mesFin
                    }
                    .sumOf { valorMetrica(it, metrica) }
                    .toFloat()
            }
        }
        else -> {
            // Covers M1, M3 and M6: each bucket is the Monday-to-Sunday week starting at lunes,
            // inclusive at both ends.
            buckets.map { lunes ->
                val dom = lunes.plusDays(6)
                filtrados
                    .filter { reg ->
                        val d = Instant.ofEpochMilli(reg.fechaEpochMs).atZone(zona).toLocalDate()
                        d >= lunes && d <= dom
                    }
                    .sumOf { valorMetrica(it, metrica) }
                    .toFloat()
            }
        }
    }

    val etiquetas = when (rango) {
        // Short Spanish weekday names, one per daily bucket.
        RangoProgreso.D7 -> buckets.map {
            it.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale("es", "ES"))
        }
        // Short Spanish month names, uppercased, one per monthly bucket.
        RangoProgreso.YTD, RangoProgreso.A1 -> {
            buckets.map {
                it.month.getDisplayName(TextStyle.SHORT, Locale("es", "ES"))
                    .uppercase(Locale("es", "ES"))
            }
        }
        else -> {
            // Mostrar solo unas pocas etiquetas en eje X para rangos largos
            listOf(buckets.first(), buckets[buckets.size / 2], buckets.last()).map {
                // distinct can shrink this list; four weeks spanning a single month collapse to
                // one label.
                it.month.getDisplayName(TextStyle.SHORT, Locale("es", "ES")).uppercase(
                    Locale("es", "ES")
                )
            }.distinct()
        }
    }

    // Subtitle runs from the range start to today in Spanish day-month-year form, not to the end
    // of the last bucket.
    val fmt = DateTimeFormatter.ofPattern("d MMM yyyy", Locale("es", "ES"))
    val subtitulo = "${inicio.format(fmt)} – ${fin.format(fmt)}"

    // More than four labels are cut to first, middle and last, e.g. seven weekday labels become
    // three and twelve months keep indices 0, 6 and 11; the max falls back to 0 only for an empty
    // list.
    return DatosGrafica(
        valores = valores,
        etiquetasEjeX = if (etiquetas.size <= 4) etiquetas
            else listOf(
                etiquetas.first(),
                etiquetas[etiquetas.size / 2],
                etiquetas.last()
            ),
        maxValor = valores.maxOrNull() ?: 0f,
        subtituloRango = subtitulo
    )
}

/**
 * Widens each metric to Double for sumOf; TIEMPO sums seconds and SERIES sums set counts.
 */
private fun valorMetrica(r: RegistroEntrenamientoInicio, metrica: MetricaProgreso): Double =
    when (metrica) {
        MetricaProgreso.KILOS -> r.tonelajeKg.toDouble()
        MetricaProgreso.TIEMPO -> r.duracionSegundos.toDouble()
        MetricaProgreso.SERIES -> r.seriesTotales.toDouble()
    }

/**
 * Axis text per metric: kilos and time go through the shared formatters, time after truncating to
 * whole seconds, and series are rounded to the nearest integer.
 */
private fun formatearValorEje(valor: Float, metrica: MetricaProgreso): String =
    when (metrica) {
        MetricaProgreso.KILOS -> formatearTonelaje(valor.toDouble())
        MetricaProgreso.TIEMPO -> formatearDuracionEntrenamiento(valor.toLong())
        MetricaProgreso.SERIES -> valor.roundToInt().toString()
    }

/*
 * Renders the home feed as a vertically scrolling list of recent activities and picks one card per
 * item. HomeInicioSeccion walks the list in order. It hands entries flagged esRegistroApp to
 * TarjetaRegistroInicio, and every other entry is drawn by the private TarjetaActividadInicio.
 * Both paths receive the profile name and the photo flag: the name stands in for an activity whose
 * user name is blank, and the flag goes to the avatar composable. Activity timestamps are rendered
 * with one Spanish formatter shared at file level.
 */
package com.ixvario.app.widgets.home_inicio.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ixvario.app.pages.home.model.ActividadReciente
import com.ixvario.app.shared.lib.formatearDuracionEntrenamiento
import com.ixvario.app.shared.lib.formatearTonelaje
import com.ixvario.app.shared.ui.theme.IxvaRioAvatar
import com.ixvario.app.shared.ui.theme.IxvaRioBadge
import com.ixvario.app.shared.ui.theme.IxvaRioCard
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave
import com.ixvario.app.widgets.tarjeta_registro.ui.TarjetaRegistroInicio

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Built once and reused, which works because DateTimeFormatter is immutable and thread-safe. With
 * the Spain locale the month is written as its full Spanish name, the day has no leading zero and
 * the time uses a 24-hour clock.
 */
private val formatoFechaActividad: DateTimeFormatter =
    DateTimeFormatter.ofPattern("d 'de' MMMM 'de' yyyy 'a las' HH:mm", Locale("es", "ES"))

private fun formatearFechaActividad(fechaHora: LocalDateTime): String =
    fechaHora.format(formatoFechaActividad)

/**
 * Wraps the shared avatar so both card kinds pass the same photo flag and the same fixed 48.dp
 * value.
 */
@Composable
private fun AvatarPerfil(fotoPersonalizada: Boolean, modifier: Modifier = Modifier) {
    IxvaRioAvatar(fotoPersonalizada, modifier, 48.dp)
}

@Composable
fun HomeInicioSeccion(
    actividades: List<ActividadReciente>,
    nombrePerfil: String,
    fotoPersonalizada: Boolean,
    nav: NavController
) {
    // Only items near the viewport are composed. The padding surrounds the whole list, and 8.dp
    // separates consecutive cards.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // No key lambda is given, so items are identified by their position in the list.
        items(actividades) { act ->
            if (act.esRegistroApp) {
                TarjetaRegistroInicio(
                    nombreRutina = act.titulo,
                    nombreUsuario = act.nombreUsuario.ifBlank { nombrePerfil },
                    fechaHora = act.fechaHora,
                    duracionSegundos = act.duracionSegundos,
                    tonelajeKg = act.tonelajeKg,
                    seriesTotales = act.seriesTotales,
                    ejercicios = act.ejercicios,
                    idRutina = act.idRutina,
                    nav = nav,
                    avatar = {
                        AvatarPerfil(fotoPersonalizada, Modifier.size(48.dp))
                    }
                )
            } else {
                TarjetaActividadInicio(
                    actividad = act,
                    nombrePerfil = nombrePerfil,
                    fotoPersonalizada = fotoPersonalizada,
                )
            }
        }
    }
}

@Composable
private fun TarjetaActividadInicio(
    actividad: ActividadReciente,
    nombrePerfil: String,
    fotoPersonalizada: Boolean
) {
    // Uses the same fallback as the registro branch, so both card kinds show the profile name when
    // the user name is blank.
    val nombreMostrar = actividad.nombreUsuario.ifBlank { nombrePerfil }

    IxvaRioCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                AvatarPerfil(fotoPersonalizada)

                Spacer(Modifier.width(12.dp))

                // weight(1f) lets the name and date column take the row width that is left after
                // the avatar and the 12.dp spacer.
                Column(
                    modifier = Modifier.weight(1f).padding(top = 2.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = nombreMostrar,
                        color = textoClaro,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium
                    )

                    Spacer(Modifier.height(4.dp))

                    Text(
                        text = formatearFechaActividad(actividad.fechaHora),
                        color = textoSuave,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            Spacer(Modifier.height(22.dp))

            Text(
                text = actividad.titulo,
                color = textoClaro,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(12.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // esRegistroApp decides which set of three badges is shown: tonnage, series and
                // duration, or minutes, distance and calories.
                if (actividad.esRegistroApp) {
                    IxvaRioBadge(formatearTonelaje(actividad.tonelajeKg))
                    IxvaRioBadge("${actividad.seriesTotales} series")
                    // Uses the exact seconds when duracionSegundos is positive. When it is zero or
                    // negative, the value falls back to minutes converted to seconds, so a
                    // duracionMin of 45 yields 2700.
                    val duracionResumen = if (actividad.duracionSegundos > 0) {
                        actividad.duracionSegundos
                    } else {
                        actividad.duracionMin * 60L
                    }
                    IxvaRioBadge(formatearDuracionEntrenamiento(duracionResumen))
                } else {
                    IxvaRioBadge("${actividad.duracionMin} min")
                    // A distance of zero or less shows a dash placeholder. Otherwise one decimal
                    // is kept, so 12.34 becomes "12.3 km". Because format is called without a
                    // locale, the decimal separator follows the device default, which is a comma
                    // under Spanish.
                    val dist = if (actividad.distanciaKm > 0)
                        "%.1f".format(actividad.distanciaKm) + " km" else "— km"
                    IxvaRioBadge(dist)
                    IxvaRioBadge("${actividad.calorias} kcal")
                }
            }
        }
    }
}

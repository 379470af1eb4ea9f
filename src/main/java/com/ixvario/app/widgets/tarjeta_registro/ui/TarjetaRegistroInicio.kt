/*
 * Renders a summary card for one logged workout, built only from the caller's parameters and
 * holding no state of its own. The header shows a caller-supplied avatar, the user name and a
 * short date, followed by the routine name. Three label/value rows follow, separated by dividers,
 * and then a fixed row of four exercise tiles. Shared helpers turn the numbers into text before
 * display. Each stat row is drawn by FilaEstadisticaRegistro, and each empty tile is drawn by
 * CasillaAnadirEjercicio, which opens the routine's catalogue route through the passed
 * NavController.
 */
package com.ixvario.app.widgets.tarjeta_registro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ixvario.app.entities.session.model.EjercicioRegistroResumen
import com.ixvario.app.shared.lib.formatearDuracionEntrenamiento
import com.ixvario.app.shared.lib.formatearFechaRegistroCorta
import com.ixvario.app.shared.lib.formatearTonelaje
import com.ixvario.app.shared.ui.components.EjercicioGif
import com.ixvario.app.shared.ui.theme.IxvaRioCard
import com.ixvario.app.shared.ui.theme.bordePlano
import com.ixvario.app.shared.ui.theme.resaltadoPlano
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave
import java.time.LocalDateTime

/**
 * The avatar slot is invoked as-is at the start of the header, so the caller decides its size. The
 * caller's modifier goes to the outer card, with fillMaxWidth appended after it.
 */
@Composable
fun TarjetaRegistroInicio(
    nombreRutina: String,
    nombreUsuario: String,
    fechaHora: LocalDateTime,
    duracionSegundos: Long,
    tonelajeKg: Double,
    seriesTotales: Int,
    ejercicios: List<EjercicioRegistroResumen>,
    idRutina: Int,
    nav: NavController,
    avatar: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    IxvaRioCard(modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(2.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                avatar()
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the name/date column all the width left after the avatar and
                // the 12dp spacer.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = nombreUsuario,
                        style = MaterialTheme.typography.titleMedium,
                        color = textoClaro,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Filled.FitnessCenter,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = textoSuave,
                        )
                        Text(
                            text = formatearFechaRegistroCorta(fechaHora),
                            style = MaterialTheme.typography.bodySmall,
                            color = textoSuave,
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            Text(
                text = nombreRutina,
                style = MaterialTheme.typography.headlineSmall,
                color = textoClaro,
                fontWeight = FontWeight.Bold,
            )

            Spacer(Modifier.height(12.dp))
            // Duration arrives in seconds and tonnage in kilograms, and both go unchanged to the
            // shared formatters. The series count below is only converted with toString, so 18 is
            // shown as "18".
            FilaEstadisticaRegistro(
                etiqueta = "Tiempo transcurrido",
                valor = formatearDuracionEntrenamiento(duracionSegundos),
            )
            Divider(
                modifier = Modifier.padding(vertical = 2.dp),
                color = bordePlano,
            )
            FilaEstadisticaRegistro(
                etiqueta = "Kilos",
                valor = formatearTonelaje(tonelajeKg),
            )
            Divider(
                modifier = Modifier.padding(vertical = 2.dp),
                color = bordePlano,
            )
            FilaEstadisticaRegistro(
                etiqueta = "Series totales",
                valor = seriesTotales.toString(),
            )

            Spacer(Modifier.height(20.dp))
            Text(
                text = "Ejercicios",
                style = MaterialTheme.typography.titleMedium,
                color = textoClaro,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(12.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Exactly four slots are always drawn, whatever the list size, and exercises past
                // the fourth are not shown. For example, with two exercises, indices 0 and 1 show
                // GIFs and indices 2 and 3 show add tiles. With an empty list, all four slots are
                // add tiles. getOrNull returns null instead of throwing for indices past the end.
                repeat(4) { indice ->
                    val ejercicio = ejercicios.getOrNull(indice)
                    if (ejercicio != null) {
                        // videoUrl is handed to EjercicioGif as its asset path. The tile is made
                        // square and clipped with the same 4dp radius as the add tile, so both
                        // kinds of slot line up.
                        EjercicioGif(
                            assetPath = ejercicio.videoUrl,
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(4.dp)),
                            contentScale = ContentScale.Crop,
                            contentDescription = ejercicio.nombre,
                        )
                    } else {
                        CasillaAnadirEjercicio(
                            onClick = { nav.navigate("rutina/$idRutina/catalogo") },
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun FilaEstadisticaRegistro(etiqueta: String, valor: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.bodyLarge,
            color = textoSuave,
        )
        Text(
            text = valor,
            style = MaterialTheme.typography.bodyLarge,
            color = textoClaro,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
private fun CasillaAnadirEjercicio(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape instance drives the clip and the border, so the fill, the outline and the touch
    // ripple share the same rounded corners.
    val forma = RoundedCornerShape(4.dp)
    Box(
        modifier = modifier
            .clip(forma)
            .border(1.dp, bordePlano, forma)
            .background(resaltadoPlano)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Añadir ejercicio",
            modifier = Modifier.size(28.dp),
            tint = textoSuave,
        )
    }
}

/*
 * Two stateless Compose selectors let a profile form pick a level and a gender from fixed option
 * lists. Each receives the currently selected id and reports taps through onSeleccionar with the
 * tapped option's id. They keep no state, so the caller must store that id and pass it back as
 * seleccionado for the highlight to move. The level selector draws its own bordered boxes, while
 * the gender selector hands rendering to IxvaRioChip.
 */
package com.ixvario.app.shared.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvario.app.shared.ui.theme.IxvaRioChip
import com.ixvario.app.shared.ui.theme.acentoInteractivo
import com.ixvario.app.shared.ui.theme.bordePlano
import com.ixvario.app.shared.ui.theme.resaltadoPlano
import com.ixvario.app.shared.ui.theme.superficiePlana
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

/**
 * Pairs the id that is passed to onSeleccionar and compared with seleccionado with the label shown
 * on screen.
 */
internal data class OpcionNivel(val id: String, val etiqueta: String)

/**
 * List order is the left-to-right order of the boxes. Ids must be distinct, or several boxes would
 * highlight together.
 */
internal val opcionesNivel = listOf(
    OpcionNivel("principiante", "Principiante"),
    OpcionNivel("intermedio", "Intermedio"),
    OpcionNivel("elite", "Elite")
)

/**
 * Same role as OpcionNivel, but stored as plain id-to-label Pairs that are destructured below.
 */
internal val opcionesGenero = listOf(
    "hombre" to "Hombre",
    "mujer" to "Mujer",
    "otro" to "Otro"
)

/** Tres tarjetas para nivel (principiante / intermedio / elite). */
@Composable
fun SelectorNivelCajas(
    seleccionado: String,
    onSeleccionar: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // An option is active only when its id equals seleccionado exactly. A value matching no id
        // leaves every box unhighlighted.
        opcionesNivel.forEach { op ->
            val activo = op.id == seleccionado
            // Clip comes before background and clickable, so the fill and ripple stay inside the
            // rounded corners. Padding comes after clickable, so the whole 76 dp box stays
            // tappable. With weight 1f, each box takes a third of the width left after the two 8
            // dp gaps.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(76.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(
                        if (activo) resaltadoPlano else superficiePlana
                    )
                    .border(
                        width = 1.dp,
                        color = if (activo) acentoInteractivo else bordePlano,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .clickable { onSeleccionar(op.id) }
                    .padding(horizontal = 4.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = op.etiqueta,
                    color = if (activo) textoClaro else textoSuave,
                    fontSize = 12.sp,
                    fontWeight = if (activo) FontWeight.SemiBold else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    lineHeight = 14.sp
                )
            }
        }
    }
}

/** Chips para género. */
@Composable
fun SelectorGeneroChips(
    seleccionado: String,
    onSeleccionar: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A tap reports the id even when that option is already selected, so the caller decides
        // whether a repeat matters.
        opcionesGenero.forEach { (id, etiqueta) ->
            IxvaRioChip(
                texto = etiqueta,
                seleccionado = id == seleccionado,
                onClick = { onSeleccionar(id) },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

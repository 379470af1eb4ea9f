/*
 * Renders and converts the exercise series table, in two layouts: an editing layout with a remove
 * button per row, and a session layout (modoSesion) with a completion tick per row.
 * CabeceraTablaSeries and FilaTablaSeries pick column widths from ColumnasSerie with the same
 * modoSesion rule, so the header labels line up over the row cells. Each row's kg and reps are
 * held as text and edited through CampoSerie. cargarFilasPlanificadas turns a plan into those text
 * rows, and filasADatosSesion parses them back into SerieSesionDato. OverlayTutorialGif shows an
 * exercise animation over the screen.
 */
package com.ixvario.app.widgets.series_tabla.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixvario.app.entities.session.model.SeriePlanificada
import com.ixvario.app.entities.session.model.SerieSesionDato
import com.ixvario.app.shared.lib.pesoKgATexto
import com.ixvario.app.shared.lib.repeticionesATexto
import com.ixvario.app.shared.lib.textoAPesoKg
import com.ixvario.app.shared.lib.textoARepeticiones
import com.ixvario.app.shared.ui.components.EjercicioGif
import com.ixvario.app.shared.ui.theme.acentoInteractivo
import com.ixvario.app.shared.ui.theme.bordePlano
import com.ixvario.app.shared.ui.theme.navyDeep
import com.ixvario.app.shared.ui.theme.navyElevated
import com.ixvario.app.shared.ui.theme.navyPanel
import com.ixvario.app.shared.ui.theme.resaltadoPlano
import com.ixvario.app.shared.ui.theme.superficiePlana
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

/**
 * Shared by the remove-row button border and the destructive variant of BotonAccionEjercicio, so
 * changing it restyles both.
 */
val RojoSuave = Color(0xFFE57373)

/**
 * Overlay backdrop is navyDeep at 68% opacity, so the screen underneath stays faintly visible.
 */
internal val OverlayTutorial = navyDeep.copy(alpha = 0.68f)

/** Texto de tabla alineado verticalmente con los campos (sin relleno de fuente). */
@Composable
internal fun estiloTextoTabla(color: Color = textoClaro): TextStyle {
    // CampoSerie copies this style and overrides only the font size and line height in compact
    // mode. Field text and plain table text therefore share the same trimmed line box and stay
    // vertically aligned at the same row height.
    return MaterialTheme.typography.bodyLarge.copy(
        color = color,
        fontSize = 16.sp,
        lineHeight = 22.sp,
        textAlign = TextAlign.Center,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Center,
            trim = LineHeightStyle.Trim.Both,
        ),
    )
}

/**
 * Full-screen overlay that any tap outside the content dismisses through onCerrar. It draws
 * nothing itself when closed, so the caller decides when it is composed.
 */
@Composable
fun OverlayTutorialGif(
    assetPath: String?,
    nombreEjercicio: String,
    onCerrar: () -> Unit,
) {
    // Remembered so the same interaction source survives recomposition. With indication = null the
    // backdrop shows no ripple when tapped.
    val sinRipple = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OverlayTutorial)
            .clickable(
                interactionSource = sinRipple,
                indication = null,
                onClick = onCerrar,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            // Absorbe los toques sobre el contenido para que no cierren el overlay.
            modifier = Modifier
                .padding(24.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Fixed 300dp height with Fit scaling keeps the whole animation visible whatever its
            // aspect ratio.
            EjercicioGif(
                assetPath = assetPath,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp),
                contentScale = ContentScale.Fit,
                contentDescription = nombreEjercicio,
            )
            Text(
                text = nombreEjercicio,
                color = textoClaro,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = "Toca fuera para volver",
                color = textoSuave,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Every width choice here must match the one in FilaTablaSeries for the same modoSesion value, or
 * header labels drift off their columns.
 */
@Composable
fun CabeceraTablaSeries(usaPeso: Boolean, modoSesion: Boolean = false) {
    val hueco = if (modoSesion) ColumnasSerie.huecoKgRepesSesion else ColumnasSerie.huecoKgRepes
    val anchoAccion = if (modoSesion) ColumnasSerie.anchoTickSesion else ColumnasSerie.anchoQuitar
    val anchoSerie = if (modoSesion) ColumnasSerie.anchoSerieSesion else ColumnasSerie.anchoSerie
    val anchoPrevia = if (modoSesion) ColumnasSerie.anchoPreviaSesion else ColumnasSerie.anchoPrevia
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Session mode uses shorter labels, presumably because the session widths are narrower.
        // Clip overflow in CeldaCabecera cuts anything longer instead of wrapping it.
        CeldaCabecera(if (modoSesion) "#" else "SERIE", Modifier.width(anchoSerie))
        CeldaCabecera(if (modoSesion) "PREV" else "PREVIA", Modifier.width(anchoPrevia))
        // Both weighted cells take equal shares of the width left after the fixed columns. Without
        // weight, a single reps column takes all of it.
        if (usaPeso) {
            CeldaCabecera("KG", Modifier.weight(1f))
            Spacer(Modifier.width(hueco))
            CeldaCabecera(if (modoSesion) "REP" else "REPES", Modifier.weight(1f))
        } else {
            CeldaCabecera(if (modoSesion) "REP" else "REPES", Modifier.weight(1f))
        }
        // Reserves the action column width even though it has no label, matching the tick or
        // remove box in each row.
        Spacer(Modifier.width(anchoAccion))
    }
}

@Composable
fun CeldaCabecera(texto: String, modifier: Modifier = Modifier) {
    Text(
        text = texto,
        modifier = modifier,
        color = textoSuave,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Clip,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall.copy(
            fontSize = 11.sp,
            letterSpacing = 0.5.sp,
        ),
    )
}

/**
 * One table row: number, a placeholder previous-value cell, editable kg and reps, and an action
 * column. Edits are reported as raw strings through the callbacks; the row keeps no state of its
 * own.
 */
@Composable
fun FilaTablaSeries(
    fila: FilaSerie,
    usaPeso: Boolean,
    modoSesion: Boolean,
    puedeQuitar: Boolean,
    onKgChange: (String) -> Unit,
    onRepsChange: (String) -> Unit,
    onToggleCompletada: () -> Unit,
    onQuitar: () -> Unit,
) {
    val altoFila = if (modoSesion) ColumnasSerie.altoFilaSesion else ColumnasSerie.altoFila
    val estiloNumero = estiloTextoTabla()
    val estiloPrevia = estiloTextoTabla(color = textoSuave)
    val anchoSerie = if (modoSesion) ColumnasSerie.anchoSerieSesion else ColumnasSerie.anchoSerie
    val anchoPrevia = if (modoSesion) ColumnasSerie.anchoPreviaSesion else ColumnasSerie.anchoPrevia
    val hueco = if (modoSesion) ColumnasSerie.huecoKgRepesSesion else ColumnasSerie.huecoKgRepes
    val anchoAccion = if (modoSesion) ColumnasSerie.anchoTickSesion else ColumnasSerie.anchoQuitar
    // heightIn sets only a minimum, so the row can grow. Its cells use a fixed altoFila height, so
    // they stay at that size.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = altoFila)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .width(anchoSerie)
                .height(altoFila),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = fila.numero.toString(),
                style = estiloNumero,
                textAlign = TextAlign.Center,
                maxLines = 1,
            )
        }
        Box(
            modifier = Modifier
                .width(anchoPrevia)
                .height(altoFila),
            contentAlignment = Alignment.Center,
        ) {
            // The previous-value column always shows a dash, whatever the row holds.
            Text(
                text = "-",
                style = estiloPrevia,
                textAlign = TextAlign.Center,
            )
        }

        if (usaPeso) {
            // Decimal keyboard for weight, but the text passes through unvalidated; parsing
            // happens later in filasADatosSesion.
            CampoSerie(
                value = fila.kg,
                onValueChange = onKgChange,
                placeholder = "0",
                modifier = Modifier.weight(1f),
                keyboardType = KeyboardType.Decimal,
                compacto = modoSesion,
            )
            Spacer(Modifier.width(hueco))
            CampoSerie(
                value = fila.reps,
                onValueChange = onRepsChange,
                placeholder = "",
                modifier = Modifier.weight(1f),
                keyboardType = KeyboardType.Number,
                compacto = modoSesion,
            )
        } else {
            CampoSerie(
                value = fila.reps,
                onValueChange = onRepsChange,
                placeholder = "",
                modifier = if (modoSesion) Modifier
                    .weight(1f)
                    .padding(end = 6.dp) else {
                    Modifier.weight(1f)
                },
                keyboardType = KeyboardType.Number,
                compacto = modoSesion,
            )
        }

        Box(
            modifier = Modifier.width(anchoAccion),
            contentAlignment = Alignment.Center,
        ) {
            // Session mode always shows the tick and ignores puedeQuitar. In edit mode with
            // puedeQuitar false, nothing is drawn but the box keeps its width, so columns stay
            // aligned.
            when {
                modoSesion -> BotonTickSerie(
                    completada = fila.completada,
                    onClick = onToggleCompletada,
                )
                puedeQuitar -> {
                    IconButton(
                        onClick = onQuitar,
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .border(1.dp, RojoSuave.copy(alpha = 0.5f), CircleShape)
                            .background(navyElevated),
                    ) {
                        iconoQuitarSerie()
                    }
                }
            }
        }
    }
}

/**
 * Fixed 48dp-tall tile with an icon over a one-line label. esDestructivo switches background,
 * border, text and icon colours together.
 */
@Composable
fun BotonAccionEjercicio(
    texto: String,
    icono: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    esDestructivo: Boolean = false,
) {
    // Hard-coded destructive background rather than a theme colour.
    val fondo = if (esDestructivo) {
        Color(0xFF3D1A1A)
    } else {
        navyPanel
    }
    val borde = if (esDestructivo) RojoSuave.copy(alpha = 0.5f) else bordePlano
    val colorTexto = if (esDestructivo) RojoSuave else textoClaro
    val colorIcono = if (esDestructivo) RojoSuave else textoSuave
    val modShape = RoundedCornerShape(4.dp)
    Box(
        modifier = modifier
            .height(48.dp)
            .clip(modShape)
            .background(fondo)
            .border(1.dp, borde, modShape)
            .clickable(onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Icon(
                imageVector = icono,
                contentDescription = null,
                tint = colorIcono,
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = texto,
                color = colorTexto,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
            )
        }
    }
}

/**
 * A 24dp circular toggle. When completada is true, fill and border both use acentoInteractivo and
 * the check is navyDeep. Otherwise the circle is elevated with a flat border and a muted check.
 * The caller flips the state through onClick.
 */
@Composable
fun BotonTickSerie(completada: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(24.dp)
            .clip(CircleShape)
            .background(if (completada) acentoInteractivo else navyElevated)
            .border(
                1.dp,
                if (completada) acentoInteractivo else bordePlano,
                CircleShape,
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "Serie completada",
            tint = if (completada) navyDeep else textoSuave,
            modifier = Modifier.size(14.dp),
        )
    }
}

/**
 * Single-line text field at row height, so it lines up with the table's fixed-height cells.
 * compacto selects the session height, a smaller font (14sp over 18sp instead of 16 over 22), 2dp
 * instead of 6dp side padding and a highlighted background.
 */
@Composable
fun CampoSerie(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Number,
    compacto: Boolean = false,
) {
    val modShape = RoundedCornerShape(4.dp)
    val alto = if (compacto) ColumnasSerie.altoFilaSesion else ColumnasSerie.altoFila
    val estiloTexto = estiloTextoTabla().copy(
        fontSize = if (compacto) 14.sp else 16.sp,
        lineHeight = if (compacto) 18.sp else 22.sp,
    )
    Box(
        modifier = modifier
            .defaultMinSize(minHeight = alto)
            .height(alto)
            .clip(modShape)
            .background(if (compacto) resaltadoPlano else superficiePlana, modShape),
        contentAlignment = Alignment.Center,
    ) {
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = if (compacto) 2.dp else 6.dp),
            textStyle = estiloTexto,
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            singleLine = true,
            cursorBrush = SolidColor(acentoInteractivo),
            decorationBox = { inner ->
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    // The placeholder is drawn only while value is empty, in the same centred Box
                    // as the field, so the cursor appears over it. With placeholder "" (used for
                    // reps) nothing visible is drawn.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            style = estiloTexto.copy(color = textoSuave),
                            textAlign = TextAlign.Center,
                        )
                    }
                    inner()
                }
            },
        )
    }
}

/**
 * Appends rows to filas; existing entries are kept, and numbering of the added rows starts at 1.
 */
internal fun cargarFilasPlanificadas(
    filas: MutableList<FilaSerie>,
    series: Int,
    repeticiones: Int,
    pesoKg: Double?,
    seriesPlan: List<SeriePlanificada>?,
    usaPeso: Boolean,
) {
    // An empty plan list is treated like null and falls through to the uniform branch below.
    val plan = seriesPlan?.takeIf { it.isNotEmpty() }
    // One row per planned series; the series count is ignored in this case. Example with pesoKg
    // 40.0 and repeticiones 10: plan [(kg 50.0, reps 8), (kg null, reps 0)] gives row 1 from 50.0
    // and 8, and row 2 from 40.0 and 10.
    if (plan != null) {
        plan.forEachIndexed { i, planificada ->
            val kg = planificada.kg ?: pesoKg
            val reps = if (planificada.repeticiones > 0) {
                planificada.repeticiones
            } else {
                repeticiones
            }
            filas.add(
                FilaSerie(
                    numero = i + 1,
                    kg = if (usaPeso) pesoKgATexto(kg) else "",
                    reps = repeticionesATexto(reps),
                ),
            )
        }
        return
    }
    val kg = if (usaPeso) pesoKgATexto(pesoKg) else ""
    val reps = repeticionesATexto(repeticiones)
    // Every row gets identical kg and reps text. series 3 yields rows 1, 2 and 3; zero or negative
    // series still yields one row.
    repeat(series.coerceAtLeast(1)) { i ->
        filas.add(FilaSerie(numero = i + 1, kg = kg, reps = reps))
    }
}

/**
 * Inverse of cargarFilasPlanificadas: number and completion flag are copied as they are. When
 * usaPeso is false, kg is 0.0. When usaPeso is true, kg is textoAPesoKg's result, or 0.0 when that
 * returns null.
 */
internal fun filasADatosSesion(
    filas: List<FilaSerie>,
    usaPeso: Boolean,
    repsPorDefecto: Int,
): List<SerieSesionDato> = filas.map { fila ->
    SerieSesionDato(
        numero = fila.numero,
        kg = if (usaPeso) textoAPesoKg(fila.kg) ?: 0.0 else 0.0,
        reps = if (fila.reps.toIntOrNull() == null) repsPorDefecto else textoARepeticiones(fila.reps),
        completada = fila.completada,
    )
}

/*
 * Wraps Material 3 and foundation composables with fixed shapes, borders and theme colours, so
 * every screen gets the same flat look from one place. IxvaRioBackground paints the app brush
 * across the whole screen. IxvaRioScaffold nests a transparent Scaffold inside that background, so
 * the brush shows behind the bars and the content. Panels, cards, chips and badges differ mainly
 * in where clipping, background, border and padding fall in the modifier chain. Both avatars go
 * through AvatarForma. Each piece holds no state of its own: values and callbacks come in as
 * parameters.
 */
package com.ixvario.app.shared.ui.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Piezas del design system IxvaRio: fondos, paneles, campos y botones planos sobre los colores de
 * Color.kt y los pinceles de [IxvaRioBrushes].
 */

@Composable
fun IxvaRioBackground(content: @Composable () -> Unit) {
    // fillMaxSize makes the brush cover the whole window; the content is drawn on top of it inside
    // the same Box.
    Box(Modifier.fillMaxSize().background(IxvaRioBrushes.fondoApp)) { content() }
}

/** Pantalla con barra superior: flecha atrás solo si hay [onBack]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IxvaRioScaffold(
    titulo: String,
    onBack: (() -> Unit)? = null,
    acciones: @Composable RowScope.() -> Unit = {},
    barraInferior: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit,
) {
    IxvaRioBackground {
        // The transparent container lets fondoApp from the enclosing background show through. The
        // content lambda gets the Scaffold's padding for the top and bottom bars, and the caller
        // must apply it or content slides under them.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(titulo, color = textoClaro, fontWeight = FontWeight.SemiBold) },
                    navigationIcon = {
                        if (onBack != null) {
                            // With a null onBack nothing is emitted, so the navigation slot stays
                            // empty instead of showing a dead button.
                            IconButton(onClick = onBack) {
                                Icon(Icons.Filled.ArrowBack, contentDescription = "Volver", tint = textoClaro)
                            }
                        }
                    },
                    actions = acciones,
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = navyDeep),
                )
            },
            bottomBar = barraInferior,
            containerColor = Color.Transparent,
            content = content,
        )
    }
}

/**
 * Surface is used here instead of a modified Column so that an optional shadow can be given. The
 * default elevation of 0 keeps the panel flat like the card.
 */
@Composable
fun IxvaRioPanel(
    modifier: Modifier = Modifier,
    elevacion: Dp = 0.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = superficiePlana,
        border = BorderStroke(1.dp, bordePlano),
        shadowElevation = elevacion,
    ) {
        // The padding sits inside the Surface, so the 1 dp border and the flat colour also cover
        // the 16 dp inset around the content.
        Column(Modifier.padding(16.dp), content = content)
    }
}

/** Tarjeta plana; pulsable solo si hay [onClick]. */
@Composable
fun IxvaRioCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape is shared by the clip and the border so their corners match. Clipping first also
    // rounds the background and the click ripple.
    val forma = RoundedCornerShape(12.dp)
    // Unlike IxvaRioPanel, no inner padding is added, so callers space the content themselves. The
    // let adds clickable only when onClick is given, so cards without it get no ripple or click
    // semantics.
    Column(
        modifier = modifier
            .clip(forma)
            .background(superficiePlana)
            .border(1.dp, bordePlano, forma)
            .let { if (onClick != null) it.clickable(onClick = onClick) else it },
        content = content,
    )
}

/** Campo de texto: cada cambio pasa por [filtrarEntradaSegura] antes de llegar a [onValueChange]. */
@Composable
fun IxvaRioCampo(
    value: String,
    onValueChange: (String) -> Unit,
    etiqueta: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    iconoInicio: (@Composable () -> Unit)? = null,
    trailingIconContent: (@Composable () -> Unit)? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    filtrarEntradaSegura: (String) -> String = { it },
) {
    // The filter runs on every raw edit before the caller sees it. For example, with a filter that
    // keeps digits, typing "12a" reports "12". The field always shows the caller's value, so it
    // only shows the filtered text if the caller stores what it receives.
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(filtrarEntradaSegura(it)) },
        label = { Text(etiqueta) },
        modifier = modifier,
        singleLine = true,
        leadingIcon = iconoInicio,
        trailingIcon = trailingIconContent,
        visualTransformation = visualTransformation,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textoClaro,
            unfocusedTextColor = textoClaro,
            focusedBorderColor = acentoInteractivo,
            unfocusedBorderColor = bordePlano,
            focusedLabelColor = acentoInteractivo,
            unfocusedLabelColor = textoSuave,
        ),
    )
}

/**
 * The default modifier fills the width. A caller that passes its own modifier loses that unless it
 * includes fillMaxWidth again.
 */
@Composable
fun IxvaRioBotonPrimario(
    texto: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    enabled: Boolean = true,
) {
    // The 48 dp height is chained after the caller's modifier. When disabled, the button switches
    // to the muted fill and muted text colours.
    Button(
        onClick = onClick,
        modifier = modifier.height(48.dp),
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = botonPrimarioFondo,
            contentColor = textoClaro,
            disabledContainerColor = resaltadoPlano,
            disabledContentColor = textoSuave,
        ),
    ) {
        Text(texto, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun IxvaRioTextoEnlace(textoNormal: String, onClick: () -> Unit) {
    // The link is drawn in the accent colour so it reads as interactive next to the body text.
    TextButton(onClick = onClick) { Text(textoNormal, color = acentoInteractivo) }
}

@Composable
fun IxvaRioTitulo(titulo: String, subtitulo: String? = null, modifier: Modifier = Modifier) {
    // The subtitle row is emitted only for a non-null subtitulo. An empty string still produces an
    // empty Text.
    Column(modifier) {
        Text(titulo, style = MaterialTheme.typography.headlineMedium, color = textoClaro)
        subtitulo?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = textoSuave) }
    }
}

@Composable
fun IxvaRioCarga(mensaje: String, modifier: Modifier = Modifier) {
    // The small 20 dp spinner with a 2 dp stroke keeps the loading row about one text line tall.
    Row(modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(20.dp), color = acentoInteractivo, strokeWidth = 2.dp)
        Spacer(Modifier.width(12.dp))
        Text(mensaje, color = textoSuave)
    }
}

/** Chip seleccionable: el activo con [IxvaRioBrushes.chipActivo] y borde de acento. */
@Composable
fun IxvaRioChip(texto: String, seleccionado: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The Int overload of RoundedCornerShape takes a percentage, so 50 gives a pill whose ends are
    // full semicircles whatever the chip's width.
    val forma = RoundedCornerShape(50)
    // clickable comes before padding, so the whole pill, padding included, reacts to taps. The
    // background, border colour and text all switch together on seleccionado.
    Box(
        modifier = modifier
            .clip(forma)
            .background(if (seleccionado) IxvaRioBrushes.chipActivo else IxvaRioBrushes.chipInactivo)
            .border(1.dp, if (seleccionado) acentoInteractivo else bordePlano, forma)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(texto, color = if (seleccionado) textoClaro else textoSuave, fontWeight = if (seleccionado) FontWeight.Bold else FontWeight.Normal)
    }
}

@Composable
fun IxvaRioBadge(texto: String) {
    // Clip and background come before padding, so the rounded fill covers the 8 by 4 dp inset
    // around the text.
    Text(
        texto,
        color = textoSuave,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(resaltadoPlano)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}

/** Avatar redondo: la foto de demostración es un círculo de acento; sin ella, uno apagado. */
@Composable
fun IxvaRioAvatar(fotoPersonalizada: Boolean, modifier: Modifier = Modifier, size: Dp = 48.dp) {
    // A round avatar with no click handler. The 48 dp default comes from the size parameter.
    AvatarForma(fotoPersonalizada, CircleShape, size, modifier)
}

@Composable
fun IxvaRioAvatarCuadrado(
    usarFotoPersonalizada: Boolean,
    size: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The clickable is added to the caller's modifier, which AvatarForma applies after size and
    // clip, so the tap area and ripple follow the 8 dp rounded square.
    AvatarForma(usarFotoPersonalizada, RoundedCornerShape(8.dp), size, modifier.clickable(onClick = onClick))
}

@Composable
private fun AvatarForma(foto: Boolean, forma: androidx.compose.ui.graphics.Shape, size: Dp, modifier: Modifier) {
    // Size and clip are applied before the caller's modifier, so the avatar's shape and the extent
    // of its fill come from this function. With foto true it uses an accent fill with a navy icon;
    // with false it uses the muted fill and muted tint.
    Box(
        modifier = Modifier
            .size(size)
            .clip(forma)
            .background(if (foto) acentoInteractivo else resaltadoPlano)
            .then(modifier),
        contentAlignment = Alignment.Center,
    ) {
        // The Person icon is always drawn. "Foto de perfil" is the semantics label that UI tests
        // use to find and press the avatar.
        Icon(Icons.Filled.Person, contentDescription = "Foto de perfil", tint = if (foto) navyDeep else textoSuave)
    }
}

@Composable
fun IxvaRioBarraNavegacion(content: @Composable RowScope.() -> Unit) {
    // A tonal elevation of 0 keeps the bar exactly navyDeep, with no elevation tint mixed in.
    NavigationBar(containerColor = navyDeep, tonalElevation = 0.dp, content = content)
}

@Composable
fun RowScope.IxvaRioIconoBarra(label: String, selected: Boolean, onClick: () -> Unit, icon: ImageVector) {
    // The icon has no content description because the visible label already names the item. As a
    // RowScope extension, this can only be called inside a bar's content.
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        icon = { Icon(icon, contentDescription = null) },
        label = { Text(label) },
        colors = NavigationBarItemDefaults.colors(
            selectedIconColor = textoClaro,
            selectedTextColor = textoClaro,
            indicatorColor = resaltadoPlano,
            unselectedIconColor = textoSuave,
            unselectedTextColor = textoSuave,
        ),
    )
}

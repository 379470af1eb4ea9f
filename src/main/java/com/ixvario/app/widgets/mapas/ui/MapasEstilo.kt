package com.ixvario.app.widgets.mapas.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixvario.app.shared.ui.theme.IxvaRioBotonPrimario
import com.ixvario.app.shared.ui.theme.IxvaRioCampo
import com.ixvario.app.shared.ui.theme.IxvaRioCarga
import com.ixvario.app.shared.ui.theme.IxvaRioPanel
import com.ixvario.app.shared.ui.theme.IxvaRioTitulo
import com.ixvario.app.shared.ui.theme.CyanLogo
import com.ixvario.app.shared.ui.theme.CyanSoft

/**
 * Primitivos de UI para widgets de mapas que siguen el design system IxvaRio.
 */
@Composable
fun MapasPanel(
    modifier: Modifier = Modifier,
    elevacion: Dp = 0.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Elevation defaults to 0.dp, so map panels are flat unless a caller passes a value. The
    // content lambda keeps its ColumnScope receiver.
    IxvaRioPanel(modifier = modifier, elevacion = elevacion, content = content)
}

@Composable
fun MapasCampoBusqueda(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = "Buscar gimnasios",
    leadingIcon: (@Composable () -> Unit)? = null,
) {
    // The placeholder is passed as the field's etiqueta, since IxvaRioCampo has no separate
    // placeholder parameter. Callers that omit it get "Buscar gimnasios". A null leadingIcon is
    // forwarded unchanged as iconoInicio.
    IxvaRioCampo(
        value = value,
        onValueChange = onValueChange,
        etiqueta = placeholder,
        modifier = modifier,
        iconoInicio = leadingIcon,
    )
}

@Composable
fun MapasBotonAccion(
    texto: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    IxvaRioBotonPrimario(
        texto = texto,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
    )
}

@Composable
fun MapasFilaCarga(
    mensaje: String,
    modifier: Modifier = Modifier,
) {
    IxvaRioCarga(mensaje = mensaje, modifier = modifier)
}

@Composable
fun MapasTituloSeccion(
    titulo: String,
    subtitulo: String,
    modifier: Modifier = Modifier,
) {
    IxvaRioTitulo(
        titulo = titulo,
        subtitulo = subtitulo,
        modifier = modifier,
    )
}

/** Colores de los widgets de mapas, tomados del design system. */
object MapasColores {
    val cyan = CyanLogo
    val cyanSoft = CyanSoft
    val textoSuave = com.ixvario.app.shared.ui.theme.textoSuave
}

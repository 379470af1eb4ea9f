/*
 * Builds a dark Material 3 color scheme and a type scale from the shared color constants, and
 * exposes both through one composable wrapper. The scheme maps the brand colors onto Material
 * roles. Most text styles set textoClaro or textoSuave directly, so text reads light on the navy
 * backgrounds. Screens get the scheme and the type scale only when they are placed inside
 * IxvaRioTheme.
 */
package com.ixvario.app.shared.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Only roles named here are set; the rest, such as onTertiary, keep the Material 3 dark defaults.
 */
private val IxvaRioScheme = darkColorScheme(
    primary = acentoInteractivo,
    onPrimary = textoClaro,
    primaryContainer = resaltadoPlano,
    onPrimaryContainer = textoClaro,
    secondary = BlueLogo,
    onSecondary = textoClaro,
    secondaryContainer = Color(0xFF1A3A6B),
    onSecondaryContainer = textoSuave,
    tertiary = SilverLogo,
    background = navyDeep,
    onBackground = textoClaro,
    surface = superficiePlana,
    onSurface = textoClaro,
    surfaceVariant = SurfaceVariantApp,
    onSurfaceVariant = textoSuave,
    error = errorState,
    onError = Color.White,
    outline = bordePlano,
    outlineVariant = resaltadoPlano
)

/**
 * labelLarge sets no color, so Text that uses it takes the surrounding content color, such as
 * onPrimary inside a primary button. Styles left out here keep the Material defaults.
 */
private val IxvaRioTypography = Typography(
    headlineLarge = TextStyle(color = textoClaro, fontSize = 28.sp, fontWeight = FontWeight.Bold),
    headlineMedium = TextStyle(color = textoClaro, fontSize = 24.sp, fontWeight = FontWeight.Bold),
    titleLarge = TextStyle(color = textoClaro, fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(color = textoClaro, fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(color = textoClaro, fontSize = 16.sp),
    bodyMedium = TextStyle(color = textoClaro, fontSize = 14.sp),
    bodySmall = TextStyle(color = textoSuave, fontSize = 12.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold),
    labelSmall = TextStyle(color = textoSuave, fontSize = 11.sp)
)

@Composable
fun IxvaRioTheme(content: @Composable () -> Unit) {
    // Both values are private and reach the UI only through this call. Shapes are not passed, so
    // they stay at the Material defaults.
    MaterialTheme(colorScheme = IxvaRioScheme, typography = IxvaRioTypography, content = content)
}

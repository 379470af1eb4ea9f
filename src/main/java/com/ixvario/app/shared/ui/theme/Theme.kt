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
 * outlineVariant repeats ResaltadoPlano's value as a literal.
 */
private val IxvaRioScheme = darkColorScheme(
    primary = AcentoInteractivo,
    onPrimary = TextoClaro,
    primaryContainer = ResaltadoPlano,
    onPrimaryContainer = TextoClaro,
    secondary = BlueLogo,
    onSecondary = TextoClaro,
    secondaryContainer = Color(0xFF1A3A6B),
    onSecondaryContainer = TextoSuave,
    tertiary = SilverLogo,
    background = NavyDeep,
    onBackground = TextoClaro,
    surface = SuperficiePlana,
    onSurface = TextoClaro,
    surfaceVariant = SurfaceVariantApp,
    onSurfaceVariant = TextoSuave,
    error = Color(0xFFFF6B6B),
    onError = Color.White,
    outline = BordePlano,
    outlineVariant = Color(0xFF152238)
)

private val IxvaRioTypography = Typography(
    headlineLarge = TextStyle(color = TextoClaro, fontSize = 28.sp, fontWeight = FontWeight.Bold),
    headlineMedium = TextStyle(color = TextoClaro, fontSize = 24.sp, fontWeight = FontWeight.Bold),
    titleLarge = TextStyle(color = TextoClaro, fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
    titleMedium = TextStyle(color = TextoClaro, fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
    bodyLarge = TextStyle(color = TextoClaro, fontSize = 16.sp),
    bodyMedium = TextStyle(color = TextoClaro, fontSize = 14.sp),
    bodySmall = TextStyle(color = TextoSuave, fontSize = 12.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold),
    labelSmall = TextStyle(color = TextoSuave, fontSize = 11.sp)
)

@Composable
fun IxvaRioTheme(content: @Composable () -> Unit) {
    // The dark scheme applies whatever the system theme is, since there is no light scheme.
    MaterialTheme(colorScheme = IxvaRioScheme, typography = IxvaRioTypography, content = content)
}

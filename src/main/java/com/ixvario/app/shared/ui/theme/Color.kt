package com.ixvario.app.shared.ui.theme

import androidx.compose.ui.graphics.Color

val CyanLogo = Color(0xFF6B8FB8)
val CyanSoft = Color(0xFF9BB4D4)
val BlueLogo = Color(0xFF1E5FD8)
val BlueLogoDark = Color(0xFF0D3B8C)
val SilverLogo = Color(0xFFB8D4F0)
val NavyDeep = Color(0xFF071525)
val NavyBase = Color(0xFF0B1B33)
val NavyPanel = Color(0xFF0F2240)
val NavyElevated = Color(0xFF132A4D)
val NavyGlass = Color(0xFF0C1828)
val TextoClaro = Color(0xFFE8F4FF)
val TextoSuave = Color(0xFFB8D4F0)
/**
 * Alpha byte is 00, so this color is fully transparent and anything painted with it shows nothing.
 */
val CyanGlow = Color(0x00000000)
val SuperficiePlana = Color(0xFF0C1828)
val BordePlano = Color(0xFF1A2D45)
val ResaltadoPlano = Color(0xFF152238)
val AcentoInteractivo = Color(0xFF6B8FB8)
val BotonPrimarioFondo = Color(0xFF1A3A5C)
/**
 * These aliases follow their sources; repeated literals elsewhere do not.
 */
val BackgroundApp = NavyDeep
val SurfaceApp = SuperficiePlana
val SurfaceVariantApp = Color(0xFF1A3055)

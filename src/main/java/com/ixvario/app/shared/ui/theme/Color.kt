/*
 * Defines the app's fixed colors as 32-bit ARGB literals, with alpha in the top byte.
 * BackgroundApp, SurfaceApp and AccentSecondary are aliases, so changing navyDeep, superficiePlana
 * or BlueLogo changes them too.
 */
package com.ixvario.app.shared.ui.theme

import androidx.compose.ui.graphics.Color

val CyanLogo = Color(0xFF6B8FB8)
val CyanSoft = Color(0xFF9BB4D4)
val BlueLogo = Color(0xFF1E5FD8)
val BlueLogoDark = Color(0xFF0D3B8C)
val SilverLogo = Color(0xFFB8D4F0)
val navyDeep = Color(0xFF071525)
val NavyBase = Color(0xFF0B1B33)
val navyPanel = Color(0xFF0F2240)
val navyElevated = Color(0xFF132A4D)
val NavyGlass = Color(0xFF0C1828)
val textoClaro = Color(0xFFE8F4FF)
val textoSuave = Color(0xFFB8D4F0)
/**
 * The alpha byte is zero, so this color is fully transparent.
 */
val CyanGlow = Color(0x00000000)
val superficiePlana = Color(0xFF0C1828)
val bordePlano = Color(0xFF1A2D45)
val resaltadoPlano = Color(0xFF152238)
val acentoInteractivo = Color(0xFF6B8FB8)
val botonPrimarioFondo = Color(0xFF1A3A5C)
val BackgroundApp = navyDeep
val SurfaceApp = superficiePlana
val SurfaceVariantApp = Color(0xFF1A3055)
val errorState = Color(0xFFFF6B6B)
val AccentSecondary = BlueLogo

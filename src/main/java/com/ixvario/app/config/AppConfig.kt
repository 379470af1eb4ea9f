package com.ixvario.app.config

/**
 * Compile-time constants are inlined at each use, so changing either value means rebuilding every
 * module that reads it.
 */
object AppConfig {
    /** URL base del backend. */
    const val API_BASE_URL = "https://api.example/"

    /** Modo depuración de la app. */
    const val DEBUG = true
}

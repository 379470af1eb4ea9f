package com.ixvario.app.config

/**
 * DEBUG is a compile-time constant, inlined at each use. The backend URL is read once at start-up
 * from the JVM property ixvario.api.url, so a run or a test can point the app at another server.
 */
object AppConfig {
    /** URL base del backend. */
    val API_BASE_URL: String = System.getProperty("ixvario.api.url") ?: "https://api.example/"

    /** Modo depuración de la app. */
    const val DEBUG = true
}

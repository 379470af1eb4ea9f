/*
 * Cleans and checks text typed on auth and training screens in two stages. The filtrar functions
 * reshape raw input to an allowed set of characters and a maximum length. The validar functions
 * inspect a finished value and return a Spanish error message, or null when it passes. All filters
 * except filtrarNombreRutina strip control characters through quitarControl first. The numeric
 * filters replace values above their limit with the limit instead of rejecting them, and the
 * object holds no mutable state.
 */
package com.ixvario.app.shared.lib

/**
 * Validación y saneado de entradas de usuario en pantallas de auth y entrenamiento.
 * Evita caracteres de control y restringe números a rangos razonables.
 */
object ValidacionEntrada {

    private val regexEmail = Regex("^[a-zA-Z0-9._%+\\-]+@[a-zA-Z0-9.\\-]+\\.[a-zA-Z]{2,}$")
    private val regexNombreRutina = Regex("^[\\p{L}][\\p{L}\\s'\\-áéíóúÁÉÍÓÚñÑüÜ]*$")
    /**
     * Covers the C0 control codes and DEL but leaves out tab (0x09), line feed (0x0A) and carriage
     * return (0x0D), which is why free text keeps its line breaks.
     */
    private val caracteresProhibidos = Regex("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\x7F]")

    const val EMAIL_MAX = 254
    const val PASSWORD_MIN = 6
    const val PASSWORD_MAX = 128
    const val KG_MAX = 500
    const val REPS_MAX = 100
    const val NOTAS_MAX = 1000
    const val RUTINA_NOMBRE_MIN = 1
    const val RUTINA_NOMBRE_MAX = 80
    const val BUSQUEDA_MAX = 80
    const val MENSAJE_MAX = 500

    /** Elimina caracteres de control invisibles (mantiene espacios y saltos de línea en texto libre). */
    fun quitarControl(texto: String): String =
        texto.replace(caracteresProhibidos, "")

    fun filtrarEmail(texto: String): String =
        quitarControl(texto)
            .filter { !it.isWhitespace() }
            .take(EMAIL_MAX)

    fun filtrarPassword(texto: String): String =
        quitarControl(texto).take(PASSWORD_MAX)

    fun filtrarBusqueda(texto: String): String =
        quitarControl(texto).take(BUSQUEDA_MAX)

    fun filtrarTextoLibre(texto: String, max: Int = MENSAJE_MAX): String =
        quitarControl(texto).take(max)

    /**
     * Keeps letters, any whitespace, hyphens and apostrophes, and does not go through
     * quitarControl; "Día 2!" becomes "Día ".
     */
    fun filtrarNombreRutina(texto: String): String =
        texto.filter { it.isLetter() || it.isWhitespace() || it == '-' || it == '\'' }
            .take(RUTINA_NOMBRE_MAX)

    fun filtrarPesoRegistro(texto: String): String {
        val sb = StringBuilder()
        var puntoUsado = false
        // Only the first '.' or ',' is kept and written as '.'; later separators are dropped, so
        // "72,5.3" becomes "72.53".
        for (c in quitarControl(texto)) {
            when {
                c.isDigit() -> sb.append(c)
                (c == '.' || c == ',') && !puntoUsado -> {
                    sb.append('.')
                    puntoUsado = true
                }
            }
        }
        val limpio = sb.toString()
        // The text is parsed only to cap it, and above ValidacionPerfil.PESO_MAX_KG it becomes the
        // literal "400". Text that does not parse, such as an empty string or a lone ".", is
        // returned unchanged.
        return limpio.toDoubleOrNull()?.let { valor ->
            if (valor > ValidacionPerfil.PESO_MAX_KG) "400" else limpio
        } ?: limpio
    }

    /**
     * At most three digits are kept before the cap, so "1234" becomes "123" and then REPS_MAX,
     * "100"; leading zeros stay, as in "007".
     */
    fun filtrarReps(texto: String): String =
        quitarControl(texto)
            .filter { it.isDigit() }
            .take(3)
            .let { soloDigitos ->
                soloDigitos.toIntOrNull()?.let { if (it > REPS_MAX) "$REPS_MAX" else soloDigitos }
                    ?: soloDigitos
            }

    /**
     * Uses the same separator rule as filtrarPesoRegistro but caps at KG_MAX, so "650" becomes
     * "500" and "499,9" becomes "499.9".
     */
    fun filtrarKg(texto: String): String {
        val sb = StringBuilder()
        var puntoUsado = false
        for (c in quitarControl(texto)) {
            when {
                c.isDigit() -> sb.append(c)
                (c == '.' || c == ',') && !puntoUsado -> {
                    sb.append('.')
                    puntoUsado = true
                }
            }
        }
        val limpio = sb.toString()
        return limpio.toDoubleOrNull()?.let { kg ->
            when {
                kg > KG_MAX -> "$KG_MAX"
                else -> limpio
            }
        } ?: limpio
    }

    fun validarEmail(email: String): String? {
        val normalizado = email.trim().lowercase()
        return when {
            normalizado.isEmpty() -> "Introduce un email válido"
            normalizado.length > EMAIL_MAX -> "Email demasiado largo"
            !regexEmail.matches(normalizado) -> "Email con formato no válido"
            else -> null
        }
    }

    fun validarPassword(password: String): String? = when {
        password.length < PASSWORD_MIN -> "La contraseña debe tener al menos $PASSWORD_MIN caracteres"
        password.length > PASSWORD_MAX -> "Contraseña demasiado larga"
        // Only control characters that are not whitespace are rejected, so a tab or newline
        // passes; the length checks run on the untrimmed value.
        password.any { it.isISOControl() && !it.isWhitespace() } -> "Contraseña con caracteres no válidos"
        else -> null
    }

    fun validarNombreRutina(nombre: String): String? {
        val limpio = nombre.trim()
        return when {
            limpio.isEmpty() -> "Escribe un nombre para la rutina"
            limpio.length < RUTINA_NOMBRE_MIN -> "Nombre demasiado corto"
            limpio.length > RUTINA_NOMBRE_MAX -> "Nombre demasiado largo (max. $RUTINA_NOMBRE_MAX)"
            // The pattern requires a letter first and rejects digits, so "-Pierna" and "Día 2"
            // both fail.
            !regexNombreRutina.matches(limpio) -> "El nombre solo puede contener letras, espacios, guiones o apóstrofes"
            else -> null
        }
    }
}

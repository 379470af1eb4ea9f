/*
 * Sanitises and validates the profile questionnaire. The filtrar functions reshape typed text for
 * the name, surname, weight and height fields. The validar functions each check one field and
 * return a Spanish error message or null. validarCuestionario runs them in the fixed order name,
 * surname, gender, weight, height, level, and returns the first message found. Weight and height
 * arrive as text and are parsed there, so text that cannot be parsed gets the same message as an
 * empty field.
 */
package com.ixvario.app.shared.lib

/**
 * Saneado y validación del cuestionario de perfil.
 * Filtra caracteres no permitidos en campos de texto y números fuera de rango.
 */
object ValidacionPerfil {

    private val regexTextoNombre = Regex("^[\\p{L}][\\p{L}\\s'\\-áéíóúÁÉÍÓÚñÑüÜ]*$")
    /**
     * Both sets are matched exactly and are case-sensitive, so "Hombre" or "Elite" fail
     * validation.
     */
    private val generosValidos = setOf("hombre", "mujer", "otro")
    private val nivelesValidos = setOf("principiante", "intermedio", "elite")

    // Límites físicos razonables
    const val PESO_MIN_KG = 1.0
    const val PESO_MAX_KG = 400.0
    const val ALTURA_MIN_CM = 80
    const val ALTURA_MAX_CM = 272
    const val NOMBRE_MIN = 2
    const val NOMBRE_MAX = 40
    const val APELLIDOS_MIN = 2
    const val APELLIDOS_MAX = 80

    /**
     * Unlike filtrarNombreRutina, this keeps only the plain space character, so tabs and newlines
     * are dropped; "Ana María2" becomes "Ana María".
     */
    fun filtrarNombre(texto: String): String =
        texto.filter { it.isLetter() || it == ' ' || it == '-' || it == '\'' }
            .take(NOMBRE_MAX)

    fun filtrarApellidos(texto: String): String =
        texto.filter { it.isLetter() || it == ' ' || it == '-' || it == '\'' }
            .take(APELLIDOS_MAX)

    /** Permite dígitos y un solo separador decimal (coma o punto), con tope razonable. */
    fun filtrarPeso(texto: String): String {
        val sb = StringBuilder()
        var puntoUsado = false
        // Control characters are not stripped separately, but everything except digits and the
        // first separator is dropped anyway; "450,5" becomes "450.5" and then "400".
        for (c in texto) {
            when {
                c.isDigit() -> sb.append(c)
                (c == '.' || c == ',') && !puntoUsado -> {
                    sb.append('.')
                    puntoUsado = true
                }
            }
        }
        val limpio = sb.toString()
        return limpio.toDoubleOrNull()?.let { peso ->
            when {
                peso > PESO_MAX_KG -> "400"
                else -> limpio
            }
        } ?: limpio
    }

    fun filtrarAlturaCm(texto: String): String {
        // Three digits are kept before the cap, so "1805" becomes "180". Values above 272 become
        // "272", but low values such as "50" pass here and are rejected only by validarAlturaCm.
        val soloDigitos = texto.filter { it.isDigit() }.take(3)
        return soloDigitos.toIntOrNull()?.let { alt ->
            when {
                alt > ALTURA_MAX_CM -> "$ALTURA_MAX_CM"
                else -> soloDigitos
            }
        } ?: soloDigitos
    }

    fun validarNombre(nombre: String): String? {
        val limpio = nombre.trim()
        return when {
            limpio.isEmpty() -> "Escribe tu nombre"
            limpio.length < NOMBRE_MIN -> "El nombre debe tener al menos $NOMBRE_MIN caracteres"
            limpio.length > NOMBRE_MAX -> "El nombre no puede superar $NOMBRE_MAX caracteres"
            // Uses the same pattern as the routine name check: a letter first, then letters,
            // whitespace, apostrophes or hyphens.
            !regexTextoNombre.matches(limpio) -> "El nombre solo puede contener letras, espacios, guiones o apostrofes"
            else -> null
        }
    }

    fun validarApellidos(apellidos: String): String? {
        val limpio = apellidos.trim()
        return when {
            limpio.isEmpty() -> "Escribe tus apellidos"
            limpio.length < APELLIDOS_MIN -> "Los apellidos deben tener al menos $APELLIDOS_MIN caracteres"
            limpio.length > APELLIDOS_MAX -> "Los apellidos no pueden superar $APELLIDOS_MAX caracteres"
            !regexTextoNombre.matches(limpio) -> "Los apellidos solo pueden contener letras, espacios, guiones o apostrofes"
            else -> null
        }
    }

    fun validarGenero(genero: String): String? = when {
        // Blank and unknown values get different messages, and an empty string takes the first
        // branch.
        genero.isBlank() -> "Selecciona tu género"
        genero !in generosValidos -> "Género no válido"
        else -> null
    }

    fun validarPesoKg(pesoKg: Double?): String? = when {
        pesoKg == null -> "Indica tu peso en kilogramos"
        // Both limits are inclusive: 1.0 and 400.0 pass, while 0.5 and 400.1 fail.
        pesoKg < PESO_MIN_KG -> "Indica un peso válido en kilogramos"
        pesoKg > PESO_MAX_KG -> "El peso maximo es 400 kg"
        else -> null
    }

    fun validarAlturaCm(alturaCm: Int?): String? = when {
        alturaCm == null -> "Indica tu altura en centimetros"
        alturaCm < ALTURA_MIN_CM -> "La altura minima es $ALTURA_MIN_CM cm"
        // The range 80 to 272 is inclusive at both ends.
        alturaCm > ALTURA_MAX_CM -> "La altura maxima es $ALTURA_MAX_CM cm (2,72 m)"
        else -> null
    }

    /**
     * Unlike validarGenero, there is no separate message for a blank value; an empty level gets
     * this same error.
     */
    fun validarNivel(nivel: String): String? =
        if (nivel in nivelesValidos) null else "Selecciona un nivel válido"

    /** Valida un cuestionario completo; devuelve el primer error encontrado o null. */
    fun validarCuestionario(
        nombre: String,
        apellidos: String,
        genero: String,
        pesoTexto: String,
        alturaTexto: String,
        nivel: String,
    ): String? {
        validarNombre(nombre)?.let { return it }
        validarApellidos(apellidos)?.let { return it }
        validarGenero(genero)?.let { return it }
        // Only the comma is converted, so "1.200,5" becomes "1.200.5", does not parse, and reports
        // the missing-weight message.
        val peso = pesoTexto.replace(',', '.').toDoubleOrNull()
        validarPesoKg(peso)?.let { return it }
        // The height text is not trimmed, so " 175" parses to null and reports the missing-height
        // message.
        val altura = alturaTexto.toIntOrNull()
        validarAlturaCm(altura)?.let { return it }
        validarNivel(nivel)?.let { return it }
        return null
    }
}

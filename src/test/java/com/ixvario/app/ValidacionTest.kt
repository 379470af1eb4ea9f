/*
 * Pins the input filters and validators of ValidacionEntrada and ValidacionPerfil at their
 * boundaries. The filters are checked for what they strip, how they treat a comma separator and
 * where they clamp values, and the validators for the exact message or null on each side of a
 * limit. All checks are pure calls with no app or server involved.
 */
package com.ixvario.app

import com.ixvario.app.shared.lib.ValidacionEntrada
import com.ixvario.app.shared.lib.ValidacionPerfil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ValidacionTest {
    @Test
    fun filtrosDeEntradaLimpianYAcotan() {
        assertEquals("ana@b.es", ValidacionEntrada.filtrarEmail(" ana @b.es\u0007"))
        // A 300-character input is cut to 254.
        assertEquals(254, ValidacionEntrada.filtrarEmail("a".repeat(300)).length)
        assertEquals("hola\nmundo", ValidacionEntrada.filtrarTextoLibre("hola\n\u0000mundo"))
        // The comma becomes a dot and the second separator is dropped: "12,5,3" gives "12.53".
        assertEquals("12.53", ValidacionEntrada.filtrarPesoRegistro("12,5,3"))
        // Record weights clamp to 400, reps to 100 and kg to 500; "600.5" loses its decimals when
        // capped.
        assertEquals("400", ValidacionEntrada.filtrarPesoRegistro("401"))
        assertEquals("100", ValidacionEntrada.filtrarReps("250"))
        assertEquals("500", ValidacionEntrada.filtrarKg("600.5"))
        // Digits and punctuation are stripped from routine names.
        assertEquals("Pierna dia", ValidacionEntrada.filtrarNombreRutina("Pierna1 dia!"))
    }

    @Test
    fun validadoresDeEntradaEnSusLimites() {
        // Surrounding spaces and upper case still pass.
        assertNull(ValidacionEntrada.validarEmail(" Ana@Correo.ES "))
        assertEquals("Introduce un email válido", ValidacionEntrada.validarEmail("  "))
        // A domain without a dot is rejected.
        assertEquals("Email con formato no válido", ValidacionEntrada.validarEmail("ana@correo"))
        assertNull(ValidacionEntrada.validarPassword("123456"))
        assertEquals("La contraseña debe tener al menos 6 caracteres", ValidacionEntrada.validarPassword("12345"))
        // Passwords are valid from 6 to 128 characters; 129 fails.
        assertEquals("Contraseña demasiado larga", ValidacionEntrada.validarPassword("x".repeat(129)))
        assertEquals("Contraseña con caracteres no válidos", ValidacionEntrada.validarPassword("abc\u0001def"))
        assertEquals("Escribe un nombre para la rutina", ValidacionEntrada.validarNombreRutina("   "))
        assertEquals("Nombre demasiado largo (max. 80)", ValidacionEntrada.validarNombreRutina("a".repeat(81)))
        assertEquals(
            "El nombre solo puede contener letras, espacios, guiones o apóstrofes",
            ValidacionEntrada.validarNombreRutina("-Pierna"),
        )
    }

    @Test
    fun perfilFiltraYValidaEnLosBordes() {
        assertEquals("Ana Maria", ValidacionPerfil.filtrarNombre("Ana2 Maria\t"))
        assertEquals("72.51", ValidacionPerfil.filtrarPeso("72,5,1"))
        // Profile weight clamps to 400 and height to 272, so "2999" becomes "272".
        assertEquals("400", ValidacionPerfil.filtrarPeso("450"))
        assertEquals("272", ValidacionPerfil.filtrarAlturaCm("2999"))
        // Weight is valid from 1.0 to 400.0 inclusive, height from 80 to 272.
        assertNull(ValidacionPerfil.validarPesoKg(1.0))
        assertEquals("Indica un peso válido en kilogramos", ValidacionPerfil.validarPesoKg(0.99))
        assertNull(ValidacionPerfil.validarPesoKg(400.0))
        assertEquals("La altura minima es 80 cm", ValidacionPerfil.validarAlturaCm(79))
        assertEquals("La altura maxima es 272 cm (2,72 m)", ValidacionPerfil.validarAlturaCm(273))
        // The capitalised "Hombre" is rejected.
        assertEquals("Género no válido", ValidacionPerfil.validarGenero("Hombre"))
        // Surrounding spaces are not counted, so " A " has only one character.
        assertEquals("El nombre debe tener al menos 2 caracteres", ValidacionPerfil.validarNombre(" A "))
        // The first failing field wins; a comma weight parses, a decimal height does not.
        assertEquals("Selecciona tu género", ValidacionPerfil.validarCuestionario("Ana", "Lopez", "", "x", "x", "x"))
        assertEquals("Indica tu altura en centimetros", ValidacionPerfil.validarCuestionario("Ana", "Lopez", "mujer", "72,5", "175.5", "elite"))
        assertNull(ValidacionPerfil.validarCuestionario("Ana", "Lopez", "mujer", "72,5", "175", "elite"))
    }
}

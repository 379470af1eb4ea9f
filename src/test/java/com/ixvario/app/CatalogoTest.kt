/*
 * Unit tests for the local exercise catalogue: filtering by muscle group, lookup by id, whether an
 * exercise needs weight, and the text conversions for reps and kilograms.
 */
package com.ixvario.app

import com.ixvario.app.entities.ejercicio.api.EjerciciosCatalogo
import com.ixvario.app.shared.lib.pesoKgATexto
import com.ixvario.app.shared.lib.repeticionesATexto
import com.ixvario.app.shared.lib.textoAPesoKg
import com.ixvario.app.shared.lib.textoARepeticiones
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Catálogo local de ejercicios y conversiones de los campos de series, repeticiones y peso. */
class CatalogoTest {
    @Test
    fun filtrarPorGrupoYBuscarPorId() {
        // A null, empty or blank group returns the whole catalogue of 73 entries.
        listOf(null, "", "  ").forEach { assertEquals(73, EjerciciosCatalogo.filtrar(it).size) }
        assertEquals((46..54).toList(), EjerciciosCatalogo.filtrar("Pecho").map { it.id_ejercicio })
        listOf(" pecho", "Hombro", "Todos").forEach { assertEquals(emptyList<Any>(), EjerciciosCatalogo.filtrar(it)) }

        // Mismo nombre en dos grupos: el id decide.
        assertEquals("biceps", EjerciciosCatalogo.porId(16)?.grupo_muscular)
        assertEquals("pecho", EjerciciosCatalogo.porId(54)?.grupo_muscular)
        assertEquals("gifs/Pierna/Leg-Press.gif", EjerciciosCatalogo.porId(59)?.video_url)
        // Ids 0 and 74 fall outside the catalogue and return null.
        assertNull(EjerciciosCatalogo.porId(0))
        assertNull(EjerciciosCatalogo.porId(74))
    }

    @Test
    fun requierePesoSalvoLosCorporales() {
        assertTrue(EjerciciosCatalogo.requierePeso(59))
        listOf(4, 21, 35, 46, 73).forEach { assertFalse(EjerciciosCatalogo.requierePeso(it)) }
        // An id the catalogue does not know still counts as needing weight.
        assertTrue(EjerciciosCatalogo.requierePeso(999))
    }

    @Test
    fun conversionesDeRepeticionesYPeso() {
        // Zero and negative reps become empty text, as do zero and null weights.
        assertEquals(listOf("12", "", ""), listOf(12, 0, -3).map(::repeticionesATexto))
        assertEquals(listOf("80", "82.5", "", ""), listOf(80.0, 82.5, 0.0, null).map(::pesoKgATexto))
        // Unparseable or negative text becomes 0 reps.
        assertEquals(listOf(12, 0, 0, 0), listOf("12", "-3", "", "doce").map(::textoARepeticiones))
        // Weight accepts a comma as the decimal mark. Zero, negative or non-numeric text gives
        // null.
        assertEquals(listOf(82.5, 80.0, null, null, null), listOf("82,5", "80", "0", "-2", "x").map(::textoAPesoKg))
    }
}

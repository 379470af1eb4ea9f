package com.ixvario.app.pages.home.model

import com.ixvario.app.entities.session.model.EjercicioRegistroResumen
import java.time.LocalDateTime

/**
 * Entrenamiento registrado.
 * @property duracionSegundos duración de la sesión; 0 si no aplica.
 * @property tonelajeKg volumen total en kg; 0 si no aplica.
 * @property seriesTotales nº de series; 0 si no aplica.
 * @property idRutina id de la rutina que se entrenó; 0 = sin rutina.
 * @property ejercicios desglose de la sesión.
 */
data class ActividadReciente(
    val titulo: String,
    val tipo: TipoEntrenamiento,
    val fechaHora: LocalDateTime,
    val duracionMin: Int,
    val distanciaKm: Double,
    val calorias: Int,
    val nombreUsuario: String,
    val duracionSegundos: Long = 0,
    val tonelajeKg: Double = 0.0,
    val seriesTotales: Int = 0,
    val idRutina: Int = 0,
    val ejercicios: List<EjercicioRegistroResumen> = emptyList(),
    /** true = registrada en esta app; false en caso contrario. */
    val esRegistroApp: Boolean = false,
)

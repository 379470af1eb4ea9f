/*
 * Stores the session token, the refresh token and the local profile in one Preferences DataStore,
 * and exposes them both as flows and as one-shot reads. Every write goes through a single edit
 * block, and every flow is derived from the same data stream, so a write shows up in each flow
 * that reads a changed key. sesionListaFlow becomes true only after a session save stores a token
 * and a profile save marks the profile complete.
 */
package com.ixvario.app.entities.user.model

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * The delegate gives one DataStore per process for the name "user_prefs", so every TokenStore
 * built from any Context shares the same file.
 */
val Context.dataStore by preferencesDataStore(name = "user_prefs")

/**
 * Persiste el token, el refresh token y el perfil local.
 */
class TokenStore(private val context: Context) {

    private val KEY_TOKEN = stringPreferencesKey("token")
    private val KEY_REFRESH = stringPreferencesKey("refresh_token")
    private val KEY_NOMBRE = stringPreferencesKey("nombre")
    private val KEY_APELLIDOS = stringPreferencesKey("apellidos")
    private val KEY_EMAIL = stringPreferencesKey("email")
    private val KEY_GENERO = stringPreferencesKey("genero")
    private val KEY_PESO = doublePreferencesKey("peso_kg")
    private val KEY_ALTURA = intPreferencesKey("altura_cm")
    private val KEY_NIVEL = stringPreferencesKey("nivel")
    private val KEY_PERFIL_COMPLETO = booleanPreferencesKey("perfil_completo")

    val tokenFlow: Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[KEY_TOKEN]
    }

    // A missing key reads as false, so a fresh install or a cleared store counts as an incomplete
    // profile.
    val perfilCompletoFlow: Flow<Boolean> = context.dataStore.data.map { prefs ->
        prefs[KEY_PERFIL_COMPLETO] == true
    }

    /** True solo si hay token guardado y el perfil está marcado como completo. */
    val sesionListaFlow: Flow<Boolean> = combine(tokenFlow, perfilCompletoFlow) { token, completo ->
        !token.isNullOrBlank() && completo
    }

    // Missing keys map to defaults rather than nulls: text fields become empty, nivel becomes
    // "principiante", while weight and height stay null.
    val perfilFlow: Flow<PerfilLocal> = context.dataStore.data.map { prefs ->
        PerfilLocal(
            nombre = prefs[KEY_NOMBRE].orEmpty(),
            apellidos = prefs[KEY_APELLIDOS].orEmpty(),
            email = prefs[KEY_EMAIL].orEmpty(),
            genero = prefs[KEY_GENERO].orEmpty(),
            pesoKg = prefs[KEY_PESO],
            alturaCm = prefs[KEY_ALTURA],
            nivel = prefs[KEY_NIVEL] ?: "principiante",
            perfilCompleto = prefs[KEY_PERFIL_COMPLETO] == true
        )
    }

    suspend fun guardarSesion(
        token: String,
        nombre: String,
        email: String,
        refreshToken: String? = null
    ) {
        context.dataStore.edit { prefs ->
            prefs[KEY_TOKEN] = token
            prefs[KEY_NOMBRE] = nombre
            prefs[KEY_EMAIL] = email
            // A null or blank refresh token leaves any earlier stored value untouched rather than
            // erasing it.
            if (!refreshToken.isNullOrBlank()) {
                prefs[KEY_REFRESH] = refreshToken
            }
        }
    }

    /** Persiste el token (y opcionalmente un refresh token renovado). */
    suspend fun actualizarTokens(idToken: String, refreshToken: String? = null) {
        context.dataStore.edit { prefs ->
            prefs[KEY_TOKEN] = idToken
            if (!refreshToken.isNullOrBlank()) {
                prefs[KEY_REFRESH] = refreshToken
            }
        }
    }

    @Throws(InterruptedException::class)
    fun refreshTokenSync(): String? = runBlocking {
        context.dataStore.data.first()[KEY_REFRESH]
    }

    suspend fun guardarPerfil(
        nombre: String,
        apellidos: String,
        genero: String,
        pesoKg: Double,
        alturaCm: Int,
        nivel: String,
        marcarCompleto: Boolean = true
    ) {
        // All fields are written in one edit, so observers never see a half-saved profile.
        context.dataStore.edit { prefs ->
            prefs[KEY_NOMBRE] = nombre.trim()
            prefs[KEY_APELLIDOS] = apellidos.trim()
            prefs[KEY_GENERO] = genero
            prefs[KEY_PESO] = pesoKg
            prefs[KEY_ALTURA] = alturaCm
            prefs[KEY_NIVEL] = nivel
            prefs[KEY_PERFIL_COMPLETO] = marcarCompleto
        }
    }

    /** Elimina el token pero conserva el perfil local. */
    suspend fun limpiarToken() {
        // With the token gone, sesionListaFlow turns false while perfilFlow still returns the
        // saved profile.
        context.dataStore.edit { prefs ->
            prefs.remove(KEY_TOKEN)
        }
    }

    /** Borra todas las preferencias guardadas (tokens y perfil local). */
    suspend fun cerrarSesion() {
        // This also removes the refresh token, so refreshTokenSync and tokenSync return null
        // afterwards.
        context.dataStore.edit { prefs ->
            prefs.clear()
        }
    }

    fun tokenSync(): String? = runBlocking {
        context.dataStore.data.first()[KEY_TOKEN]
    }

    // Returns the current profile with the same defaults as perfilFlow.
    suspend fun perfilSync(): PerfilLocal = perfilFlow.first()
}

package com.ixvario.app.features.auth.api

import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.tasks.await

/**
 * UTILIDADES PARA FIREBASE AUTH en Android
 *
 * Firebase Auth en el movil:
 * - Inicia sesion, registra usuarios o autentica con Google
 * - Devuelve el ID Token de Firebase del usuario
 */
object FirebaseAuthHelper {

    // Se obtiene la instancia de FirebaseAuth en cada uso
    private val auth get() = Firebase.auth

    /**
     * Inicia sesion con email y password.
     * Devuelve el ID Token de Firebase.
     * Lanza excepcion si las credenciales son incorrectas.
     */
    suspend fun iniciarSesion(email: String, password: String): String {
        // await() rethrows the task's failure, so wrong credentials throw here before any token is
        // read.
        auth.signInWithEmailAndPassword(email, password).await()
        return obtenerIdToken(false)
            ?: error("No se obtuvo token de Firebase")
    }

    /**
     * Registra un nuevo usuario en Firebase con email y password.
     * Devuelve el ID Token de Firebase.
     */
    suspend fun registrar(email: String, password: String): String {
        // A successful createUser also signs the new user in, so currentUser is set for the token
        // read.
        auth.createUserWithEmailAndPassword(email, password).await()
        return obtenerIdToken(false)
            ?: error("No se obtuvo token de Firebase")
    }

    /**
     * Inicia sesion con Google (Firebase Credential).
     * idTokenGoogle: el token que devuelve Google Sign-In SDK.
     * Devuelve el ID Token de Firebase.
     */
    suspend fun iniciarSesionConGoogle(idTokenGoogle: String): String {
        // Only the Google ID token is passed; the access token argument is left null.
        val credencial = GoogleAuthProvider.getCredential(idTokenGoogle, null)
        auth.signInWithCredential(credencial).await()
        return obtenerIdToken(false)
            ?: error("No se obtuvo token de Firebase")
    }

    /**
     * Obtiene el ID Token del usuario actualmente logueado.
     * forceRefresh=true pide un token nuevo aunque no haya expirado.
     * Devuelve null si no hay usuario logueado.
     */
    suspend fun obtenerIdToken(forceRefresh: Boolean): String? {
        val user = auth.currentUser ?: return null
        // With forceRefresh false, Firebase returns the cached token while it is still valid.
        return user.getIdToken(forceRefresh).await().token
    }

    /** Devuelve true si hay una sesion activa en Firebase. */
    fun hayUsuarioFirebase(): Boolean = auth.currentUser != null

    /** Cierra la sesion en Firebase. */
    suspend fun cerrarSesionFirebase() {
        // signOut completes immediately; nothing is awaited.
        auth.signOut()
    }
}

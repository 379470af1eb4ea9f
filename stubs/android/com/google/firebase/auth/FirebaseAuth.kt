// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which no registry here serves.
// Accounts live in memory by email; the signed-in user stays until signOut. Errors carry the
// codes that Firebase's REST API gives (EMAIL_EXISTS, WEAK_PASSWORD, INVALID_LOGIN_CREDENTIALS).
// ID tokens are unsigned JWTs whose payload names the user (user_id, email), so the backend
// stand-in in stubs/server can read them back.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.util.UUID

class FirebaseAuthException(val errorCode: String, message: String) : Exception("[$errorCode] $message")

class FirebaseAuth private constructor() {
    private class Cuenta(val user: FirebaseUser, val password: String?)
    private val cuentas = mutableMapOf<String, Cuenta>()

    var currentUser: FirebaseUser? = null
        private set

    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email in cuentas) return fallo("EMAIL_EXISTS", "The email address is already in use by another account.")
        if (password.length < 6) return fallo("WEAK_PASSWORD", "Password should be at least 6 characters")
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email)
        cuentas[email] = Cuenta(user, password)
        return entrar(user)
    }

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val cuenta = cuentas[email]
        if (cuenta == null || cuenta.password != password) {
            return fallo("INVALID_LOGIN_CREDENTIALS", "The supplied auth credential is incorrect, malformed or has expired.")
        }
        return entrar(cuenta.user)
    }

    /** Signs in the account that the Google ID token names, creating it on first use. */
    @Synchronized
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val email = credential.idToken?.let { leerToken(it)?.optString("email") }
        if (email.isNullOrBlank()) return fallo("INVALID_IDP_RESPONSE", "The supplied auth credential is malformed.")
        val cuenta = cuentas.getOrPut(email) {
            Cuenta(FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email), null)
        }
        return entrar(cuenta.user)
    }

    fun signOut() {
        currentUser = null
    }

    private fun entrar(user: FirebaseUser): Task<AuthResult> {
        currentUser = user
        return Tasks.forResult(AuthResult())
    }

    private fun <T> fallo(codigo: String, mensaje: String): Task<T> =
        Tasks.forException(FirebaseAuthException(codigo, mensaje))

    companion object {
        private val instancia = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instancia

        /** An unsigned JWT (alg "none") whose payload is [claims]. */
        internal fun crearTokenSinFirma(claims: JSONObject): String {
            fun b64(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            return b64("""{"alg":"none","typ":"JWT"}""") + "." + b64(claims.toString()) + "."
        }

        internal fun leerToken(token: String): JSONObject? = runCatching {
            JSONObject(String(Base64.decode(token.split(".")[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        }.getOrNull()
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String) {
    private var emitidoEn = 0L

    /** A new token when forced or when none was issued; otherwise the cached one. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        if (forceRefresh || emitidoEn == 0L) emitidoEn = System.currentTimeMillis()
        val claims = JSONObject().put("user_id", uid).put("email", email).put("iat", emitidoEn / 1000)
        return Tasks.forResult(GetTokenResult(FirebaseAuth.crearTokenSinFirma(claims)))
    }
}

class GetTokenResult internal constructor(val token: String?)

class AuthResult internal constructor()

class AuthCredential internal constructor(val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}

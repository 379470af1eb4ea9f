/*
 * Drives the sign-in screens: it exposes flows for the loading/error state, whether a session is
 * active, whether onboarding should show and whether the startup session check has finished.
 * Building it registers a session-expiry callback on the repository and restores any saved
 * session. Email login, registration and Google sign-in each mark loading, call the repository and
 * then read the local profile to decide onboarding. Logout and expiry both clear the repository
 * and AppDatosCache and reset the flags. Failures are turned into user messages by mensajeError.
 */
package com.ixvario.app.features.auth.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvario.app.entities.session.model.RegistroRequest
import com.ixvario.app.entities.user.model.PerfilLocal
import com.ixvario.app.shared.api.IxvaRioRepository
import com.ixvario.app.shared.lib.ValidacionEntrada
import com.ixvario.app.shared.lib.ValidacionPerfil
import com.ixvario.app.shared.lib.cache.AppDatosCache

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val repo: IxvaRioRepository
) : ViewModel() {

    /**
     * Each action replaces the whole UiState instead of copying it, so setting an error also
     * clears cargando, and vice versa.
     */
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private val _sesionEnCurso = MutableStateFlow(false)
    val sesionEnCurso: StateFlow<Boolean> = _sesionEnCurso.asStateFlow()

    /** true tras registro nuevo o si el perfil aún no está completo */
    private val _mostrarOnboarding = MutableStateFlow(false)
    val mostrarOnboarding: StateFlow<Boolean> = _mostrarOnboarding.asStateFlow()

    /** true cuando ya se ha comprobado la sesión guardada */
    private val _authListo = MutableStateFlow(false)
    val authListo: StateFlow<Boolean> = _authListo.asStateFlow()

    /**
     * Passed straight through from the repository, so profile changes reach the UI without going
     * through this class.
     */
    val perfilFlow: Flow<PerfilLocal> = repo.perfilFlow

    init {
        // Registered before restaurarSesion runs, so an expiry reported while the session is being
        // restored already resets these flows.
        repo.onSesionExpirada = { invalidarSesionPorExpiracion() }
        restaurarSesion()
    }

    /** Restaura sesión y decide onboarding solo con datos locales (no bloquea por la red). */
    fun restaurarSesion() {
        viewModelScope.launch {
            val sesionValida = repo.restaurarSesionAlIniciar()
            // With no valid session, authListo is still set to true so the UI can stop waiting and
            // show the login screen.
            if (!sesionValida) {
                _sesionEnCurso.value = false
                _mostrarOnboarding.value = false
                _authListo.value = true
                return@launch
            }
            val perfil = repo.perfilLocal()
            val yaCompleto = perfil.perfilCompleto
            // La sincronización con la red sigue en segundo plano sin bloquear la carga.
            _sesionEnCurso.value = true
            // Onboarding is first decided from the local profile alone. If that profile is
            // incomplete, the child coroutine syncs and then decides again.
            _mostrarOnboarding.value = !yaCompleto
            if (!yaCompleto) {
                // This child is started inside the outer coroutine but is not awaited, so
                // authListo below becomes true before the sync finishes.
                launch {
                    repo.sincronizarSesionEnSegundoPlano()
                    val perfilSincronizado = repo.perfilLocal()
                    _mostrarOnboarding.value = !perfilSincronizado.perfilCompleto
                }
            }
            _authListo.value = true
        }
    }

    fun invalidarSesionPorExpiracion() {
        viewModelScope.launch {
            repo.logout()
            AppDatosCache.limpiarSesion()
            _sesionEnCurso.value = false
            _mostrarOnboarding.value = false
            // Unlike logout, this leaves an error message so the login screen can explain why the
            // session ended.
            _state.value = UiState(error = "Sesion cerrada. Inicia sesion o crea una cuenta.")
            _authListo.value = true
        }
    }

    /**
     * Replacing the state clears any loading flag as well.
     */
    fun reportarError(mensaje: String) {
        _state.value = UiState(error = mensaje)
    }

    fun entrarConGoogle(idTokenGoogle: String) {
        // Set before the coroutine starts, so the UI sees loading at once.
        _state.value = UiState(cargando = true)
        viewModelScope.launch {
            try {
                repo.entrarConGoogle(idTokenGoogle)
                val perfil = repo.perfilLocal()
                _mostrarOnboarding.value = !perfil.perfilCompleto
                _sesionEnCurso.value = true
                _state.value = UiState()
            } catch (t: Throwable) {
                _state.value = UiState(error = mensajeError(t))
            }
        }
    }

    fun login(email: String, password: String) {
        _state.value = UiState(cargando = true)
        viewModelScope.launch {
            try {
                // The filtered, lowercased email is what gets validated and sent, so a differently
                // cased address reaches the repository in the same form.
                val emailNormalizado = ValidacionEntrada.filtrarEmail(email).lowercase()
                // A validation error ends the coroutine early and overwrites the loading state
                // with the message.
                ValidacionEntrada.validarEmail(emailNormalizado)?.let { error ->
                    _state.value = UiState(error = error)
                    return@launch
                }
                ValidacionEntrada.validarPassword(password)?.let { error ->
                    _state.value = UiState(error = error)
                    return@launch
                }
                repo.login(emailNormalizado, password)
                val perfil = repo.perfilLocal()
                _mostrarOnboarding.value = !perfil.perfilCompleto
                _sesionEnCurso.value = true
                _state.value = UiState()
            } catch (t: Throwable) {
                _state.value = UiState(error = mensajeError(t))
            }
        }
    }

    fun registro(req: RegistroRequest) {
        _state.value = UiState(cargando = true)
        viewModelScope.launch {
            try {
                val emailNorm = ValidacionEntrada.filtrarEmail(req.email).lowercase()
                ValidacionEntrada.validarEmail(emailNorm)?.let { error ->
                    _state.value = UiState(error = error)
                    return@launch
                }
                ValidacionEntrada.validarPassword(req.password)?.let { error ->
                    _state.value = UiState(error = error)
                    return@launch
                }
                // The request is sent with the normalized email. Onboarding is forced on without
                // reading the profile, since the account is new.
                repo.registro(req.copy(email = emailNorm))
                _mostrarOnboarding.value = true
                _sesionEnCurso.value = true
                _state.value = UiState()
            } catch (t: Throwable) {
                _state.value = UiState(error = mensajeError(t))
            }
        }
    }

    fun completarOnboarding(datos: DatosOnboarding) {
        // Validation runs synchronously before loading is shown. The numbers are turned into text
        // for the validator, for example 70.5 becomes "70.5" and 175 becomes "175".
        ValidacionPerfil.validarCuestionario(
            nombre = datos.nombre,
            apellidos = datos.apellidos,
            genero = datos.genero,
            pesoTexto = datos.pesoKg.toString(),
            alturaTexto = datos.alturaCm.toString(),
            nivel = datos.nivel
        )?.let { error ->
            _state.value = UiState(error = error)
            return
        }
        _state.value = UiState(cargando = true)
        viewModelScope.launch {
            try {
                repo.completarPerfil(
                    nombre = datos.nombre,
                    apellidos = datos.apellidos,
                    genero = datos.genero,
                    pesoKg = datos.pesoKg,
                    alturaCm = datos.alturaCm,
                    nivel = datos.nivel
                )
                // Onboarding is hidden only when the repository call succeeds. On failure it stays
                // visible along with the error.
                _mostrarOnboarding.value = false
                _state.value = UiState()
            } catch (t: Throwable) {
                _state.value = UiState(error = mensajeError(t))
            }
        }
    }

    /**
     * Resets the state with no message, in contrast to session expiry.
     */
    fun logout() {
        viewModelScope.launch {
            repo.logout()
            AppDatosCache.limpiarSesion()
            _sesionEnCurso.value = false
            _mostrarOnboarding.value = false
            _state.value = UiState()
        }
    }

    /**
     * Rules are checked in order and the first match wins. "HTTP 409" gives the email-taken text,
     * and a message containing "401" counts as bad credentials. Messages mentioning Google are
     * shown as they are. Anything else falls back to repo.mensajeHttp, then the raw message, then
     * a generic text.
     */
    private fun mensajeError(t: Throwable): String {
        val m = t.message.orEmpty()
        return when {
            m.contains("EMAIL_EXISTS", ignoreCase = true) -> "Ese email ya esta registrado"
            m.contains("INVALID_LOGIN_CREDENTIALS", ignoreCase = true) ||
                m.contains("INVALID_PASSWORD", ignoreCase = true) ||
                m.contains("401") -> "Correo o contraseña incorrectos"
            m.contains("WEAK_PASSWORD", ignoreCase = true) -> "Contraseña demasiado débil (mínimo 6 caracteres)"
            m.contains("google-services", ignoreCase = true) ->
                "Falta google-services.json en android/app/ (ver README.md en la raíz del proyecto)"
            m.contains("409") -> "Ese email ya esta registrado"
            m.contains("400") -> "Datos incorrectos"
            m.contains("id_rutina", ignoreCase = true) ->
                "No se pudo guardar la rutina. Actualiza la API en Cloud Run o prueba de nuevo."
            m.contains("Google", ignoreCase = true) -> m
            else -> repo.mensajeHttp(t) ?: t.message ?: "Error inesperado"
        }
    }

    /**
     * The default value means idle with no error.
     */
    data class UiState(
        val cargando: Boolean = false,
        val error: String? = null
    )

    /**
     * pesoKg and alturaCm are passed as text to the validator and as numbers to completarPerfil.
     */
    data class DatosOnboarding(
        val nombre: String,
        val apellidos: String,
        val genero: String,
        val pesoKg: Double,
        val alturaCm: Int,
        val nivel: String
    )
}

/*
 * Manages the app's sign-in session and calls the backend API for profiles, exercises, routines,
 * workouts and body weight. Sign-in goes through FirebaseAuthHelper to get an ID token, and
 * sincronizarSesionApi exchanges it with the API and stores the token and profile in TokenStore.
 * Routine methods turn local Int ids into API ids through RutinaIdRegistry and keep
 * ultimasRutinasApi in step, so resumenesRutinasLista only has data after misRutinas has
 * succeeded. Some reads fall back to the local catalogue or to empty values when a call fails,
 * while writes pass the API's exceptions to the caller.
 */
package com.ixvario.app.shared.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvario.app.entities.ejercicio.api.EjerciciosCatalogo
import com.ixvario.app.entities.rutina.model.RutinaApi
import com.ixvario.app.entities.rutina.model.RutinaIdRegistry
import com.ixvario.app.entities.session.model.AnadirEjercicioRequest
import com.ixvario.app.entities.session.model.CrearRutinaRequest
import com.ixvario.app.entities.session.model.Ejercicio
import com.ixvario.app.entities.session.model.Entrenamiento
import com.ixvario.app.entities.session.model.Estadisticas
import com.ixvario.app.entities.session.model.FinalizarEntrenoRequest
import com.ixvario.app.entities.session.model.FirebaseTokenRequest
import com.ixvario.app.entities.session.model.IdResponse
import com.ixvario.app.entities.session.model.IniciarEntrenoRequest
import com.ixvario.app.entities.session.model.MensajeResponse
import com.ixvario.app.entities.session.model.RegistrarPesoRequest
import com.ixvario.app.entities.session.model.RegistrarSerieRequest
import com.ixvario.app.entities.session.model.RegistroPeso
import com.ixvario.app.entities.session.model.RegistroRequest
import com.ixvario.app.entities.session.model.Rutina
import com.ixvario.app.entities.session.model.RutinaDetalle
import com.ixvario.app.entities.session.model.SeriePlanificada
import com.ixvario.app.entities.session.model.UsuarioFirebase
import com.ixvario.app.entities.session.model.buildActualizarEjercicioBody
import com.ixvario.app.entities.session.model.toApiBody
import com.ixvario.app.entities.user.model.PerfilLocal
import com.ixvario.app.entities.user.model.TokenStore
import com.ixvario.app.features.auth.api.FirebaseAuthHelper

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking

import retrofit2.HttpException

class IxvaRioRepository(private val tokenStore: TokenStore) {
    /**
     * Called after the local session has been cleared because RetrofitClient reported the session
     * as expired; while it is null, nobody is told.
     */
    var onSesionExpirada: (() -> Unit)? = null

    /**
     * Holds the last routines seen from the API. misRutinas replaces it, and the create and delete
     * methods add to it or remove from it. Until misRutinas succeeds it is empty, so
     * resumenesRutinasLista returns empty maps.
     */
    private var ultimasRutinasApi: List<RutinaApi> = emptyList()

    /**
     * This getter runs on every use of api, giving RetrofitClient renovarTokenSi401 as the
     * token-refresh callback and a lambda to run when the session expires.
     */
    private val api: ApiService
        get() = RetrofitClient.api(tokenStore, ::renovarTokenSi401) {
            // runBlocking waits until Firebase and the stored session are cleared, so the listener
            // sees an empty session when it is called.
            runBlocking { limpiarSesionLocal() }
            onSesionExpirada?.invoke()
        }

    val sesionListaFlow: Flow<Boolean>
        get() = tokenStore.sesionListaFlow
    val perfilFlow: Flow<PerfilLocal>
        get() = tokenStore.perfilFlow

    suspend fun perfilLocal(): PerfilLocal = tokenStore.perfilSync()

    /** Sesión válida solo con usuario de Firebase y token local. */
    suspend fun tieneSesionActiva(): Boolean {
        // A stored token without a Firebase user does not count as a session.
        if (!FirebaseAuthHelper.hayUsuarioFirebase()) return false
        return !tokenStore.tokenSync().isNullOrBlank()
    }

    // AUTENTICACIÓN (Firebase Auth + API)
    suspend fun login(email: String, password: String) {
        val idToken = FirebaseAuthHelper.iniciarSesion(email, password)
        sincronizarSesionApi(idToken)
    }

    suspend fun registro(req: RegistroRequest) {
        val idToken = FirebaseAuthHelper.registrar(req.email, req.password)
        // If the registration call fails, the error is dropped and the login exchange below still
        // runs.
        runCatching { api.registro(FirebaseTokenRequest(idToken)) }
        sincronizarSesionApi(idToken)
    }

    /** Inicio de sesión con Google vía Firebase Auth. */
    suspend fun entrarConGoogle(idTokenGoogle: String) {
        val idToken = FirebaseAuthHelper.iniciarSesionConGoogle(idTokenGoogle)
        sincronizarSesionApi(idToken)
    }

    /** Intenta restaurar la sesión al abrir la app. */
    suspend fun restaurarSesionAlIniciar(): Boolean {
        // With no Firebase user, any leftover local token is removed and the session is not
        // restored.
        if (!FirebaseAuthHelper.hayUsuarioFirebase()) {
            if (!tokenStore.tokenSync().isNullOrBlank()) {
                limpiarSesionLocal()
            }
            return false
        }
        // Uses the cached Firebase token without forcing a refresh; a null token becomes "" and
        // leads to the clearing branch below.
        val token = FirebaseAuthHelper.obtenerIdToken(forceRefresh = false).orEmpty()
        if (token.isNotBlank()) {
            // Only the token is updated here; the name and email stay as stored.
            tokenStore.actualizarTokens(idToken = token)
            return true
        }
        limpiarSesionLocal()
        return false
    }

    /** Sincroniza la sesión y el perfil con la API ignorando los errores. */
    suspend fun sincronizarSesionEnSegundoPlano() {
        // With no Firebase token the method returns without calling the API. The two steps fail
        // separately, so a failed login exchange still lets the profile fetch run.
        val token = FirebaseAuthHelper.obtenerIdToken(forceRefresh = false) ?: return
        runCatching { sincronizarSesionApi(token) }
        runCatching { aplicarPerfilRemoto(api.perfil()) }
    }

    internal suspend fun limpiarSesionLocal() {
        FirebaseAuthHelper.cerrarSesionFirebase()
        tokenStore.cerrarSesion()
    }

    private suspend fun sincronizarSesionApi(idToken: String) {
        val res = api.login(FirebaseTokenRequest(idToken))
        // If the API name is missing or blank, the text of the email before '@' becomes the name;
        // with no email as well, the name is empty.
        val nombre = res.usuario?.nombre.orEmpty().ifBlank {
            res.usuario?.email?.substringBefore('@').orEmpty()
        }
        val email = res.usuario?.email.orEmpty()
        // A blank API token makes the Firebase ID token the one stored.
        val tokenGuardar = res.token.ifBlank { idToken }
        tokenStore.guardarSesion(tokenGuardar, nombre, email)
        res.usuario?.let { aplicarPerfilRemoto(it) }
    }

    /** Combina el perfil remoto con el local sin borrar datos locales. */
    private suspend fun aplicarPerfilRemoto(u: UsuarioFirebase) {
        val local = tokenStore.perfilSync()
        val nombreRemoto = u.nombre?.trim().orEmpty()
        // Nothing is saved when the remote profile has no name and no gender and the local profile
        // is not yet complete.
        if (nombreRemoto.isBlank() && u.genero.isNullOrBlank() && !local.perfilCompleto) {
            return
        }
        // The name splits at the first space only, so "A B C" gives nombre "A" and apellidos "B
        // C".
        val partes = nombreRemoto.split(" ", limit = 2)
        // The remote profile counts as complete only if gender and level are non-blank and both
        // height and weight are above zero.
        val remotoLista = !u.genero.isNullOrBlank() &&
            (u.altura ?: 0) > 0 &&
            (u.peso_actual ?: 0.0) > 0.0 &&
            !u.nivel_experiencia.isNullOrBlank()
        // Each field takes the remote value when it is usable and the local value otherwise;
        // weight and height fall back to 0. Once the local profile is complete it stays complete.
        tokenStore.guardarPerfil(
            nombre = partes.getOrElse(0) { "" }.ifBlank { local.nombre },
            apellidos = partes.getOrElse(1) { "" }.ifBlank { local.apellidos },
            genero = u.genero?.takeIf { it.isNotBlank() } ?: local.genero,
            pesoKg = u.peso_actual?.takeIf { it > 0.0 } ?: local.pesoKg ?: 0.0,
            alturaCm = u.altura?.takeIf { it > 0 } ?: local.alturaCm ?: 0,
            nivel = u.nivel_experiencia?.takeIf { it.isNotBlank() } ?: local.nivel,
            marcarCompleto = local.perfilCompleto || remotoLista,
        )
    }

    /**
     * Forces a Firebase token refresh. It returns false when Firebase gives no token or the store
     * rejects it, and RetrofitClient decides what to do with the result.
     */
    internal suspend fun renovarTokenSi401(): Boolean {
        val nuevo = FirebaseAuthHelper.obtenerIdToken(forceRefresh = true) ?: return false
        return runCatching { tokenStore.actualizarTokens(idToken = nuevo) }.isSuccess
    }

    /**
     * Returns null for anything other than an HTTP error. 401 and 403 always get fixed text, while
     * 400 and other codes prefer the API's own "error" text.
     */
    internal fun mensajeHttp(t: Throwable): String? {
        if (t !is HttpException) return null
        val detalle = extraerErrorApi(t)
        return when (t.code()) {
            401 -> "Sesion expirada. Cierra sesion y vuelve a entrar."
            403 -> "No tienes permiso para esta accion."
            400 -> detalle ?: "Datos incorrectos. Revisa el nombre y los ejercicios."
            else -> detalle ?: "Error del servidor (${t.code()})"
        }
    }

    private fun extraerErrorApi(t: HttpException): String? {
        // Reads the error body as text. A missing body, text that is not JSON, or a missing or
        // blank "error" field all give null.
        val raw = t.response()?.errorBody()?.string() ?: return null
        return runCatching {
            val mapType = object : TypeToken<Map<String, Any?>>() {}.type
            val json = Gson().fromJson<Map<String, Any?>>(raw, mapType)
            json["error"]?.toString()?.takeIf { it.isNotBlank() }
        }.getOrNull()
    }

    suspend fun completarPerfil(
        nombre: String,
        apellidos: String,
        genero: String,
        pesoKg: Double,
        alturaCm: Int,
        nivel: String,
    ) {
        // Joins the trimmed parts with one space and drops empty parts, so "Ana" and "" become
        // "Ana".
        val nombreCompleto = listOf(nombre.trim(), apellidos.trim())
            .filter { it.isNotEmpty() }
            .joinToString(" ")
        // If the API update fails, the error is dropped and the profile is still saved locally and
        // marked complete.
        runCatching {
            api.actualizarPerfil(
                mapOf(
                    "nombre" to nombreCompleto,
                    "genero" to genero,
                    "altura" to alturaCm,
                    "peso_actual" to pesoKg,
                    "nivel_experiencia" to nivel,
                ),
            )
        }
        tokenStore.guardarPerfil(nombre, apellidos, genero, pesoKg, alturaCm, nivel, marcarCompleto = true)
    }

    suspend fun logout() = limpiarSesionLocal()

    // EJERCICIOS (API con respaldo en el catálogo local)
    suspend fun ejercicios(grupo: String? = null, dificultad: String? = null): List<Ejercicio> =
        runCatching { api.listarEjercicios(grupo, dificultad) }
            .map { lista -> lista.ifEmpty { EjerciciosCatalogo.filtrar(grupo) } }
                .getOrElse { EjerciciosCatalogo.filtrar(grupo) }
    /**
     * Looks in the local catalogue first and asks the API only for ids it does not hold. Any API
     * failure becomes NoSuchElementException.
     */
    suspend fun ejercicio(id: Int): Ejercicio =
        EjerciciosCatalogo.porId(id) ?: runCatching { api.detalleEjercicio(id) }
            .getOrElse { throw NoSuchElementException("Ejercicio $id") }

    // RUTINAS
    suspend fun misRutinas(): List<Rutina> {
        // Errors are not caught here; the cache is replaced only when the call succeeds.
        ultimasRutinasApi = api.misRutinas()
        return ultimasRutinasApi.map { it.toRutina() }
    }

    /**
     * Builds two maps keyed by the local routine id, one with a count label and one with
     * thumbnails. For example, three exercises give "3 ejercicios".
     */
    fun resumenesRutinasLista(): Pair<Map<Int, String>, Map<Int, List<String>>> {
        val resumenes = mutableMapOf<Int, String>()
        val miniaturas = mutableMapOf<Int, List<String>>()
        for (raw in ultimasRutinasApi) {
            val rutina = raw.toRutina()
            val n = raw.ejercicios.orEmpty().size
            resumenes[rutina.id_rutina] = when (n) {
                0 -> "Sin ejercicios"
                1 -> "1 ejercicio"
                else -> "$n ejercicios"
            }
            // Each exercise uses its video URL or, failing that, the catalogue GIF for its id.
            // Exercises with neither are skipped, and at most four thumbnails are kept.
            miniaturas[rutina.id_rutina] = raw.ejercicios.orEmpty()
                .mapNotNull { e -> e.videoUrl ?: e.idEjercicio?.let { EjerciciosCatalogo.assetGif(it) } }
                .take(4)
        }
        return resumenes to miniaturas
    }

    /** Sin rutinas públicas: devuelve siempre una lista vacía. */
    suspend fun rutinasPublicas(): List<Rutina> = emptyList()

    suspend fun crearRutina(nombre: String, descripcion: String?, publica: Boolean): Int {
        val creada = api.crearRutina(CrearRutinaRequest(nombre, descripcion, publica))
        // The new routine is added to the cache without fetching the list again.
        ultimasRutinasApi = ultimasRutinasApi + creada
        return creada.toRutina().id_rutina
    }

    /** Crea la rutina y añade cada ejercicio; si alguno falla, borra la rutina. */
    suspend fun crearRutinaConEjercicios(nombre: String, ejercicios: List<AnadirEjercicioRequest>): Int {
        val creada = api.crearRutina(
            CrearRutinaRequest(
                nombreRutina = nombre,
                descripcion = null,
                publica = false,
            ),
        )
        val idCliente = creada.toRutina().id_rutina
        val idRutina = creada.idRutina.trim()
        // With a blank API id, an error is thrown before any exercise is added and the routine is
        // not cached.
        if (idRutina.isEmpty()) {
            error("La API no devolvio id de rutina")
        }
        try {
            // Exercises are added in list order, and the first failure stops the loop. A failed
            // delete is ignored so that the original exception is the one rethrown.
            ejercicios.forEach { req -> api.anadirEjercicioARutina(idRutina, req.toApiBody()) }
        } catch (e: Exception) {
            runCatching { api.borrarRutina(idRutina) }
            throw e
        }
        // Cached only once every exercise is added, so a routine rolled back never shows in the list.
        ultimasRutinasApi = ultimasRutinasApi + creada
        return idCliente
    }

    /**
     * The local id is turned into the API id through RutinaIdRegistry before the call.
     */
    suspend fun detalleRutina(id: Int): RutinaDetalle =
        api.detalleRutina(RutinaIdRegistry.idApi(id)).toDetalle()

    suspend fun borrarRutina(id: Int) {
        api.borrarRutina(RutinaIdRegistry.idApi(id))
        // The local id of each cached routine is looked up again through registrar, and any entry
        // equal to the deleted id is removed.
        ultimasRutinasApi = ultimasRutinasApi.filter { RutinaIdRegistry.registrar(it.idRutina) != id }
    }

    suspend fun anadirEjercicio(idRutina: Int, req: AnadirEjercicioRequest): Int {
        val idExterno = api.anadirEjercicioARutina(
            RutinaIdRegistry.idApi(idRutina),
            req.toApiBody(),
        ).idRutinaEjercicio
        // Returns the local id registered for the new routine exercise, or 0 when the API returns
        // no id.
        return idExterno?.let { RutinaIdRegistry.registrarEjercicio(it) } ?: 0
    }

    suspend fun actualizarEjercicioRutina(
        idRutina: Int,
        idRutinaEjercicio: Int,
        series: Int,
        repeticiones: Int,
        pesoKg: Double? = null,
        seriesPlan: List<SeriePlanificada>? = null,
        descansoSegundos: Int = 90,
    ) {
        // Both ids are turned into API ids, and buildActualizarEjercicioBody builds the body with
        // a default rest of 90 seconds.
        api.actualizarEjercicioRutina(
            RutinaIdRegistry.idApi(idRutina),
            RutinaIdRegistry.idApiEjercicio(idRutinaEjercicio),
            buildActualizarEjercicioBody(series, repeticiones, descansoSegundos, pesoKg, seriesPlan),
        )
    }

    suspend fun quitarEjercicioRutina(idRutina: Int, idRutinaEjercicio: Int) {
        api.quitarEjercicioRutina(RutinaIdRegistry.idApi(idRutina), RutinaIdRegistry.idApiEjercicio(idRutinaEjercicio))
    }

    suspend fun reemplazarEjercicioRutina(idRutina: Int, idRutinaEjercicio: Int, nuevoIdEjercicio: Int) {
        // The two calls run one after the other. If the add fails, the old exercise is already
        // removed, and the new local id is not returned.
        quitarEjercicioRutina(idRutina, idRutinaEjercicio)
        anadirEjercicio(idRutina, AnadirEjercicioRequest(nuevoIdEjercicio, 1))
    }

    // ENTRENAMIENTO
    suspend fun iniciarEntrenamiento(idRutina: Int?): IdResponse =
        api.iniciarEntrenamiento(IniciarEntrenoRequest(idRutina))

    /**
     * Workout calls do not catch errors, so HTTP failures reach the caller, where mensajeHttp can
     * turn them into text.
     */
    suspend fun registrarSerie(idEntreno: Int, req: RegistrarSerieRequest): IdResponse =
        api.registrarSerie(idEntreno, req)

    suspend fun finalizarEntrenamiento(idEntreno: Int, notas: String? = null): MensajeResponse =
        api.finalizarEntrenamiento(idEntreno, FinalizarEntrenoRequest(notas))

    /**
     * A failed call gives an empty list, the same result as a user with no workouts.
     */
    suspend fun historial(): List<Entrenamiento> =
        runCatching { api.historialEntrenamientos() }.getOrElse { emptyList() }

    // PROGRESO (peso corporal)
    suspend fun registrarPeso(peso: Double, fecha: String? = null): IdResponse =
        api.registrarPeso(RegistrarPesoRequest(peso, fecha))
    /**
     * Unlike registrarPeso above, this read turns any failure into an empty list.
     */
    suspend fun historialPeso(): List<RegistroPeso> =
        runCatching { api.historialPeso() }.getOrElse { emptyList() }
    suspend fun estadisticas(): Estadisticas =
        runCatching { api.estadisticas() }
            .getOrElse {
                // On failure, statistics fall back to zero totals and no average lifted weight.
                Estadisticas(
                    total_entrenamientos = 0,
                    total_series = 0,
                    peso_medio_levantado_kg = null,
                )
            }

}

/*
 * Holds the app's screen state for routines, a draft routine under construction, the server-side
 * workout and a local logging session, each exposed as a read-only StateFlow over a private
 * MutableStateFlow. Reads try AppDatosCache first and fall back to IxvaRioRepository calls
 * launched in viewModelScope and wrapped in runCatching, so a failure leaves the current value
 * unchanged. Routine edits follow one order: call the repository, fetch the detail again, store it
 * in the cache, publish it, then refresh summaries and thumbnails. The local session times each
 * exercise with a single ticker job and is finally stored in EntrenosRegistroStore without
 * touching the API. The enfocarRutinas and enfocarInicio flags are raised here and reset by their
 * consumir methods.
 */
package com.ixvario.app.features.entrenamiento.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixvario.app.entities.ejercicio.api.EjerciciosCatalogo
import com.ixvario.app.entities.entreno.api.EntrenosRegistroStore
import com.ixvario.app.entities.session.model.AnadirEjercicioRequest
import com.ixvario.app.entities.session.model.Ejercicio
import com.ixvario.app.entities.session.model.EjercicioBorrador
import com.ixvario.app.entities.session.model.EjercicioRegistroResumen
import com.ixvario.app.entities.session.model.Entrenamiento
import com.ixvario.app.entities.session.model.Estadisticas
import com.ixvario.app.entities.session.model.RegistrarSerieRequest
import com.ixvario.app.entities.session.model.RegistroEntrenamientoInicio
import com.ixvario.app.entities.session.model.RegistroPeso
import com.ixvario.app.entities.session.model.Rutina
import com.ixvario.app.entities.session.model.RutinaDetalle
import com.ixvario.app.entities.session.model.SeriePlanificada
import com.ixvario.app.entities.session.model.SerieSesionDato
import com.ixvario.app.shared.api.IxvaRioRepository
import com.ixvario.app.shared.lib.calcularTonelajeKg
import com.ixvario.app.shared.lib.ValidacionEntrada
import com.ixvario.app.shared.lib.ValidacionPerfil
import com.ixvario.app.shared.lib.cache.AppDatosCache

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * repo is the only remote source; every call to it runs in viewModelScope, so pending work is
 * cancelled when the ViewModel is cleared.
 */
class AppViewModel(private val repo: IxvaRioRepository) : ViewModel() {

    /**
     * Ticker that refreshes cronometroEjercicioSeg once a second; it is cancelled before any new
     * ticker is launched, so at most one runs.
     */
    private var cronometroJob: Job? = null

    private val _ejercicios = MutableStateFlow<List<Ejercicio>>(emptyList())
    val ejercicios: StateFlow<List<Ejercicio>> = _ejercicios.asStateFlow()

    init {
        // Seeds the exercise list from the cache at construction, which also makes later
        // unfiltered cargarEjercicios calls return early.
        _ejercicios.value = AppDatosCache.catalogo()
    }

    fun cargarEjercicios(grupo: String? = null) {
        // Without a group a non-empty list is kept; a filtered call always fetches and replaces
        // the list with that group, and a later unfiltered call then finds it non-empty and does
        // not reload.
        if (grupo == null && _ejercicios.value.isNotEmpty()) return
        // A failed fetch is ignored and the previous list stays.
        viewModelScope.launch { runCatching { repo.ejercicios(grupo) }.onSuccess { _ejercicios.value = it } }
    }

    fun asegurarCatalogoCargado() {
        // Refills only from the cache, never from the network; an empty cache leaves the list
        // empty.
        if (_ejercicios.value.isEmpty()) {
            _ejercicios.value = AppDatosCache.catalogo()
        }
    }

    private val _rutinas = MutableStateFlow<List<Rutina>>(emptyList())
    val rutinas: StateFlow<List<Rutina>> = _rutinas.asStateFlow()

    /**
     * Summary text per routine id, loaded together with the thumbnails as the pair returned by
     * repo.resumenesRutinasLista().
     */
    private val _rutinasResumen = MutableStateFlow<Map<Int, String>>(emptyMap())
    val rutinasResumen: StateFlow<Map<Int, String>> = _rutinasResumen.asStateFlow()

    /**
     * Strings per routine id, the second half of that pair, stored and republished as received.
     */
    private val _rutinasMiniaturas = MutableStateFlow<Map<Int, List<String>>>(emptyMap())
    val rutinasMiniaturas: StateFlow<Map<Int, List<String>>> = _rutinasMiniaturas.asStateFlow()

    fun asegurarRutinasCargadas(forzar: Boolean = false) {
        // Cache path publishes list, summaries and thumbnails synchronously; the list is replaced
        // only when the cache returns non-null.
        if (!forzar && AppDatosCache.rutinasEnCache()) {
            AppDatosCache.rutinas()?.let { _rutinas.value = it }
            _rutinasResumen.value = AppDatosCache.resumenesRutinas()
            _rutinasMiniaturas.value = AppDatosCache.miniaturasRutinas()
            return
        }
        // forzar = true skips cargarMisRutinas's own cache check, which would otherwise hand
        // control back here.
        cargarMisRutinas(forzar = true)
    }

    fun cargarMisRutinas(forzar: Boolean = false) {
        // A filled cache is delegated to asegurarRutinasCargadas without forzar; the two methods
        // never loop because each passes the other the argument that avoids its cache branch.
        if (!forzar && AppDatosCache.rutinasEnCache()) {
            asegurarRutinasCargadas()
            return
        }
        viewModelScope.launch {
            runCatching { repo.misRutinas() }.onSuccess { lista ->
                val resumenes = repo.resumenesRutinasLista()
                // The cache is written before the flows, so readers going through AppDatosCache
                // see the same list the UI is about to show.
                AppDatosCache.guardarRutinas(lista, resumenes.first, resumenes.second)
                _rutinas.value = lista
                _rutinasResumen.value = resumenes.first
                _rutinasMiniaturas.value = resumenes.second
            }
        }
    }

    fun cargarPublicas() {
        // Public routines replace the user's own in the same rutinas flow and are not cached; the
        // next own-routine load replaces them again.
        viewModelScope.launch { runCatching { repo.rutinasPublicas() }.onSuccess { _rutinas.value = it } }
    }

    fun crearRutina(
        nombre: String,
        descripcion: String?,
        publica: Boolean,
        onCreada: (Int) -> Unit = {},
        onError: (String) -> Unit = {},
    ) {
        val nombreLimpio = nombre.trim()
        // The trimmed name is validated; a non-null result is the error text, passed to onError,
        // and no request is sent.
        ValidacionEntrada.validarNombreRutina(nombreLimpio)?.let { error ->
            onError(error)
            return
        }
        // Free text is filtered with a 1000 limit; a null description stays null.
        val descripcionLimpia = descripcion?.let { ValidacionEntrada.filtrarTextoLibre(it, 1000) }
        viewModelScope.launch {
            runCatching { repo.crearRutina(nombreLimpio, descripcionLimpia, publica) }
                .onSuccess { id ->
                    sincronizarListaRutinas()
                    // sincronizarListaRutinas only launches the reload, so onCreada runs before
                    // the refreshed list arrives.
                    onCreada(id)
                }
                .onFailure { e -> onError(e.message ?: "No se pudo crear la rutina") }
        }
    }

    private fun sincronizarListaRutinas() {
        // Invalidates the cached list and then reloads from the repository regardless of cache
        // state.
        AppDatosCache.invalidarListaRutinas()
        cargarMisRutinas(forzar = true)
    }

    fun borrarRutina(id: Int) {
        viewModelScope.launch {
            runCatching { repo.borrarRutina(id) }.onSuccess {
                // The deleted routine's detail leaves the cache before the list reload; a failed
                // delete changes nothing.
                AppDatosCache.quitarDetalleRutina(id)
                sincronizarListaRutinas()
            }
        }
    }

    /**
     * Screens reset these one-shot flags after reacting so the same focus request is not handled
     * twice.
     */
    fun consumirEnfocarRutinas() { _enfocarRutinas.value = false }
    fun consumirEnfocarInicio() { _enfocarInicio.value = false }

    // ---- Borrador de entrenamiento (se guarda al finalizar) ----
    // IDs locales negativos que identifican cada ejercicio del borrador dentro de la sesión de creación.
    private var nextIdLocal = -1

    private val _borrador = MutableStateFlow<List<EjercicioBorrador>>(emptyList())
    val borrador: StateFlow<List<EjercicioBorrador>> = _borrador.asStateFlow()

    private val _enfocarRutinas = MutableStateFlow(false)
    val enfocarRutinas: StateFlow<Boolean> = _enfocarRutinas.asStateFlow()

    private val _enfocarInicio = MutableStateFlow(false)
    val enfocarInicio: StateFlow<Boolean> = _enfocarInicio.asStateFlow()

    /**
     * Exercise ids most recent first, without duplicates and capped at 10; the draft methods never
     * clear it.
     */
    private val _recientes = MutableStateFlow<List<Int>>(emptyList())
    val recientes: StateFlow<List<Int>> = _recientes.asStateFlow()

    /**
     * Starting a draft restarts local ids at -1; cancelling keeps the counter, so ids keep
     * decreasing.
     */
    fun iniciarBorrador() { _borrador.value = emptyList(); nextIdLocal = -1 }
    fun cancelarBorrador() { _borrador.value = emptyList() }

    /** El ejercicio aún no existe en BD: se crea junto con el plan al finalizar. Devuelve el id local para editarlo luego. */
    fun anadirEjercicioBorrador(idEjercicio: Int): Int {
        // An id missing from EjerciciosCatalogo adds nothing and returns 0, which cannot match a
        // local id because those are always negative.
        val ejercicio = EjerciciosCatalogo.porId(idEjercicio) ?: return 0
        // Post-decrement: the first entry gets -1, the next -2, and so on.
        val idLocal = nextIdLocal--
        _borrador.value = _borrador.value + EjercicioBorrador(
            idLocal = idLocal,
            id_ejercicio = ejercicio.id_ejercicio,
            nombre = ejercicio.nombre,
            grupo_muscular = ejercicio.grupo_muscular,
            video_url = ejercicio.video_url,
            equipo = ejercicio.equipo,
        )
        // Los ejercicios añadidos recientemente suben al inicio.
        val nuevosRecientes = listOf(ejercicio.id_ejercicio) + _recientes.value.filter { it != ejercicio.id_ejercicio }
        // Example: recientes [5, 3, 8] plus 3 gives [3, 5, 8]; an eleventh distinct id drops the
        // oldest.
        _recientes.value = nuevosRecientes.take(10)
        return idLocal
    }

    fun ejercicioBorrador(idLocal: Int): EjercicioBorrador? =
        _borrador.value.firstOrNull { it.idLocal == idLocal }

    fun actualizarEjercicioBorrador(
        idLocal: Int,
        series: Int,
        repeticiones: Int,
        descanso: Int = 90,
        pesoKg: Double? = null,
        seriesPlan: List<SeriePlanificada>? = null,
        notas: String = "",
    ) {
        // Notes are filtered once, outside the map, with the shared NOTAS_MAX limit.
        val notasLimpias = ValidacionEntrada.filtrarTextoLibre(notas, ValidacionEntrada.NOTAS_MAX)
        _borrador.value = _borrador.value.map {
            // Only the matching idLocal is replaced, so an unknown id leaves the draft unchanged;
            // values are clamped, e.g. series 0 becomes 1, 80 becomes 50, rest 900 becomes 600,
            // and a null weight stays null.
            if (it.idLocal != idLocal) it else it.copy(
                series = series.coerceIn(1, 50),
                repeticiones = repeticiones.coerceIn(1, ValidacionEntrada.REPS_MAX),
                descanso_segundos = descanso.coerceIn(0, 600),
                peso_kg = pesoKg?.coerceIn(0.0, ValidacionEntrada.KG_MAX.toDouble()),
                series_plan = seriesPlan,
                notas = notasLimpias,
            )
        }
    }

    fun quitarEjercicioBorrador(idLocal: Int) {
        // Removing an unknown id does nothing; ids are never reused, so other entries keep theirs.
        _borrador.value = _borrador.value.filterNot { it.idLocal == idLocal }
    }

    /** Crea la rutina + todos sus ejercicios con peso por serie. Deja el borrador vacío al terminar. */
    fun finalizarBorrador(
        nombre: String,
        onListo: () -> Unit,
        onError: (String) -> Unit = {},
    ) {
        val nombreLimpio = nombre.trim()
        // Same trimming and validation as crearRutina; an invalid name stops before the draft is
        // read.
        ValidacionEntrada.validarNombreRutina(nombreLimpio)?.let { error ->
            onError(error)
            return
        }
        val lista = _borrador.value
        // An empty draft returns without calling either callback.
        if (lista.isEmpty()) return
        // Every entry is sent on day 1 with its clamped series, reps, rest, weight and per-set
        // plan.
        val reqs = lista.map {
            AnadirEjercicioRequest(
                id_ejercicio = it.id_ejercicio,
                dia = 1,
                series = it.series,
                repeticiones = it.repeticiones,
                descanso_segundos = it.descanso_segundos,
                peso_kg = it.peso_kg,
                series_plan = it.series_plan,
            )
        }
        viewModelScope.launch {
            // One repository call creates the routine and all its exercises; on failure the
            // message comes from repo.mensajeHttp, then the exception message, then fixed text.
            runCatching { repo.crearRutinaConEjercicios(nombreLimpio, reqs) }
                .onSuccess { idRutina ->
                    runCatching { repo.detalleRutina(idRutina) }.onSuccess { AppDatosCache.guardarDetalleRutina(it) }
                    // The new routine's detail was fetched into the cache when possible; a failed
                    // fetch is ignored and the list is still resynchronised.
                    sincronizarListaRutinas()
                    // The draft is cleared only on success, so a failed save keeps it for another
                    // attempt.
                    _borrador.value = emptyList()
                    _enfocarRutinas.value = true
                    onListo()
                }
                .onFailure { e ->
                    onError(repo.mensajeHttp(e) ?: e.message ?: "No se pudo crear el entrenamiento")
                }
        }
    }

    // Ejercicio abierto en el panel de una rutina; null muestra la plantilla entera.
    private val _vistaDetalle = MutableStateFlow<Int?>(null)
    val vistaDetalle: StateFlow<Int?> = _vistaDetalle.asStateFlow()

    /**
     * null returns the panel to the whole template.
     */
    fun seleccionarEjercicio(idEjercicio: Int?) { _vistaDetalle.value = idEjercicio }

    private val _rutinaDetalle = MutableStateFlow<RutinaDetalle?>(null)
    val rutinaDetalle: StateFlow<RutinaDetalle?> = _rutinaDetalle.asStateFlow()

    /** Precarga el detalle de una rutina (cache en memoria) para abrirla al instante. */
    fun precargarDetalleRutina(id: Int) {
        // A cached detail is not fetched again; the result goes only to the cache, never to
        // rutinaDetalle.
        if (AppDatosCache.detalleRutina(id) != null) return
        viewModelScope.launch {
            runCatching { repo.detalleRutina(id) }.onSuccess { AppDatosCache.guardarDetalleRutina(it) }
        }
    }

    /** Detalle de una rutina (con sus ejercicios). */
    fun cargarDetalleRutina(id: Int) {
        // A cached detail is published synchronously with no request, so it may be older than the
        // server's copy.
        AppDatosCache.detalleRutina(id)?.let {
            _rutinaDetalle.value = it
            return
        }
        // The shown detail is cleared only when it belongs to another routine, so reopening the
        // same one keeps it visible while it reloads.
        if (_rutinaDetalle.value?.id_rutina != id) {
            _rutinaDetalle.value = null
        }
        viewModelScope.launch {
            runCatching { repo.detalleRutina(id) }.onSuccess {
                AppDatosCache.guardarDetalleRutina(it)
                _rutinaDetalle.value = it
            }
        }
    }

    fun anadirEjercicioARutina(idRutina: Int, idEjercicio: Int, onAnadido: (Int) -> Unit = {}) {
        viewModelScope.launch {
            // Only the exercise id and day 1 are passed; other fields take AnadirEjercicioRequest
            // defaults.
            runCatching { repo.anadirEjercicio(idRutina, AnadirEjercicioRequest(idEjercicio, dia = 1)) }
                .onSuccess { idRe ->
                    // Refresca el detalle para que se vea el nuevo ejercicio y sus defaults
                    runCatching { repo.detalleRutina(idRutina) }.onSuccess {
                        AppDatosCache.guardarDetalleRutina(it)
                        _rutinaDetalle.value = it
                        actualizarResumenesEnMemoria()
                    }
                    // onAnadido receives the new row id even when refreshing the detail failed.
                    onAnadido(idRe)
                }
        }
    }

    fun actualizarEjercicioRutina(
        idRutina: Int,
        idRutinaEjercicio: Int,
        series: Int,
        repeticiones: Int,
        pesoKg: Double? = null,
        seriesPlan: List<SeriePlanificada>? = null,
    ) {
        viewModelScope.launch {
            runCatching {
                // Rest is not editable here: it comes from the shown detail for that row, or 90
                // seconds when the detail is not loaded or the row is not found.
                val descanso = _rutinaDetalle.value?.ejercicios
                    ?.firstOrNull { it.id_rutina_ejercicio == idRutinaEjercicio }
                    ?.descanso_segundos ?: 90
                repo.actualizarEjercicioRutina(
                    idRutina, idRutinaEjercicio, series, repeticiones, pesoKg, seriesPlan, descanso,
                )
            }.onSuccess {
                // Edits reach the screen only through this refetch; if it fails, the cache and
                // shown detail keep the previous values.
                runCatching { repo.detalleRutina(idRutina) }.onSuccess {
                    AppDatosCache.guardarDetalleRutina(it)
                    _rutinaDetalle.value = it
                    actualizarResumenesEnMemoria()
                }
            }
        }
    }

    private fun actualizarResumenesEnMemoria() {
        // Called from a non-suspending function, so the pair comes back directly: summaries first,
        // thumbnails second, both keyed by routine id.
        val (resumenes, miniaturas) = repo.resumenesRutinasLista()
        // Only summaries and thumbnails are refreshed; the own routine list already in the cache
        // is reused, never the shared flow, which may hold the public routines.
        AppDatosCache.rutinas()?.let { AppDatosCache.guardarRutinas(it, resumenes, miniaturas) }
        _rutinasResumen.value = resumenes
        _rutinasMiniaturas.value = miniaturas
    }

    fun quitarEjercicioRutina(idRutina: Int, idRutinaEjercicio: Int) {
        viewModelScope.launch {
            runCatching { repo.quitarEjercicioRutina(idRutina, idRutinaEjercicio) }.onSuccess {
                runCatching { repo.detalleRutina(idRutina) }.onSuccess {
                    AppDatosCache.guardarDetalleRutina(it)
                    _rutinaDetalle.value = it
                }
                // Here summaries are refreshed even when the detail fetch fails.
                actualizarResumenesEnMemoria()
            }
        }
    }

    /**
     * Routine id and routine-exercise row id awaiting a replacement pick; null means no
     * replacement is in progress.
     */
    private val _reemplazoPendiente = MutableStateFlow<Pair<Int, Int>?>(null)
    val reemplazoPendiente: StateFlow<Pair<Int, Int>?> = _reemplazoPendiente.asStateFlow()

    fun iniciarReemplazoEjercicio(idRutina: Int, idRutinaEjercicio: Int) {
        _reemplazoPendiente.value = idRutina to idRutinaEjercicio
    }

    fun cancelarReemplazoEjercicio() {
        _reemplazoPendiente.value = null
    }

    fun reemplazarEjercicioEnRutina(
        idRutina: Int,
        idRutinaEjercicio: Int,
        nuevoIdEjercicio: Int,
        onListo: () -> Unit = {},
    ) {
        viewModelScope.launch {
            runCatching {
                repo.reemplazarEjercicioRutina(idRutina, idRutinaEjercicio, nuevoIdEjercicio)
            }.onSuccess {
                // The pending replacement is cleared only on success; on failure it stays set and
                // onListo is not called.
                _reemplazoPendiente.value = null
                runCatching { repo.detalleRutina(idRutina) }.onSuccess {
                    AppDatosCache.guardarDetalleRutina(it)
                    _rutinaDetalle.value = it
                    actualizarResumenesEnMemoria()
                }
                onListo()
            }
        }
    }

    // ---- Sesión de registro local (volumen histórico, opcional) ----
    private data class SesionRegistroActiva(
        val idRutina: Int,
        val nombreRutina: String,
        val seriesPorEjercicio: MutableMap<Int, List<SerieSesionDato>> = mutableMapOf(),
        val tiemposEjercicioSeg: MutableMap<Int, Long> = mutableMapOf(),
        val cronometroInicioMs: Long? = null,
        val cronometroIndice: Int? = null,
        val inicioMs: Long = System.currentTimeMillis(),
    )

    // ---- Entrenamiento activo (registro) ----
    private val _entrenoActivo = MutableStateFlow<Int?>(null)
    /**
     * Server id of the workout being recorded, or null when none is active.
     */
    val entrenoActivo: StateFlow<Int?> = _entrenoActivo.asStateFlow()

    private val _historial = MutableStateFlow<List<Entrenamiento>>(emptyList())
    val historial: StateFlow<List<Entrenamiento>> = _historial.asStateFlow()

    fun iniciarEntreno(idRutina: Int?) {
        viewModelScope.launch {
            // A failed start leaves no active workout, so registrarSerie and finalizarEntreno then
            // return early.
            runCatching { repo.iniciarEntrenamiento(idRutina) }.onSuccess { _entrenoActivo.value = it.id_entrenamiento }
        }
    }
    // Sets whose registration failed, with their workout; they are sent again when it is finished.
    private val seriesPendientes = mutableListOf<Pair<Int, RegistrarSerieRequest>>()
    fun registrarSerie(idEjercicio: Int, serie: Int, reps: Int, peso: Double?) {
        // Sets are dropped when no workout is active.
        val id = _entrenoActivo.value ?: return
        val req = RegistrarSerieRequest(idEjercicio, serie, reps, peso)
        // A failed send is queued with its workout id for finalizarEntreno to retry.
        viewModelScope.launch { runCatching { repo.registrarSerie(id, req) }.onFailure { seriesPendientes += id to req } }
    }
    fun finalizarEntreno(notas: String?) {
        val id = _entrenoActivo.value ?: return
        viewModelScope.launch {
            runCatching {
                // Queued sets of this workout are resent in order from a filtered copy, each
                // removed only after it succeeds; the first failure aborts the loop and the
                // finish, keeping the workout active.
                seriesPendientes.filter { it.first == id }.forEach { p -> repo.registrarSerie(id, p.second); seriesPendientes -= p }
                repo.finalizarEntrenamiento(id, notas)
            }.onSuccess {
                // Clearing the workout and reloading history happen only after the finish
                // succeeds.
                _entrenoActivo.value = null
                cargarHistorial()
            }
        }
    }
    fun cancelarEntreno() {
        // Cancelling drops the workout id locally without a request and also ends the local
        // session.
        _entrenoActivo.value = null
        cancelarSesionRegistro()
    }

    /**
     * The session's maps are mutable, so guardarDatosEjercicioSesion edits them in place without
     * emitting a new value.
     */
    private val _sesionRegistro = MutableStateFlow<SesionRegistroActiva?>(null)

    private val _cronometroEjercicioSeg = MutableStateFlow(0L)
    val cronometroEjercicioSeg: StateFlow<Long> = _cronometroEjercicioSeg.asStateFlow()

    /**
     * Read once at construction and republished after each finished session.
     */
    private val _registrosInicio = MutableStateFlow(EntrenosRegistroStore.todos())
    val registrosInicio: StateFlow<List<RegistroEntrenamientoInicio>> = _registrosInicio.asStateFlow()

    fun iniciarSesionRegistro(idRutina: Int, nombreRutina: String) {
        // Stops any ticker and replaces the previous session, discarding its unsaved sets and
        // times.
        cronometroJob?.cancel()
        _sesionRegistro.value = SesionRegistroActiva(idRutina, nombreRutina)
        _cronometroEjercicioSeg.value = 0
    }

    /** Pausa el cronómetro del ejercicio anterior y arranca el del índice indicado. */
    fun alEntrarEjercicioSesion(indice: Int) {
        val s = _sesionRegistro.value ?: return
        // The previous exercise's time is folded in before the new start is set, so time is never
        // counted on two exercises at once.
        val detenida = detenerCronometroInterno(s)
        val ahora = System.currentTimeMillis()
        _sesionRegistro.value = detenida.copy(
            cronometroInicioMs = ahora,
            cronometroIndice = indice,
        )
        _cronometroEjercicioSeg.value = 0
        iniciarTickerCronometro()
    }

    fun detenerCronometroEjercicio() {
        val s = _sesionRegistro.value ?: return
        _sesionRegistro.value = detenerCronometroInterno(s)
        // Stopping keeps accumulated times; the displayed counter keeps its last value.
        cronometroJob?.cancel()
    }

    private fun detenerCronometroInterno(s: SesionRegistroActiva): SesionRegistroActiva {
        // With no running timer the session is returned unchanged, so stopping twice adds nothing.
        val inicio = s.cronometroInicioMs ?: return s
        val indice = s.cronometroIndice ?: return s
        // Whole seconds, truncated: 2900 ms counts as 2; a clock moved backwards gives 0, not a
        // negative.
        val transcurrido = ((System.currentTimeMillis() - inicio) / 1000).coerceAtLeast(0)
        val tiempos = s.tiemposEjercicioSeg.toMutableMap()
        // Time accumulates per index: 30 s on index 2, then 20 s more after returning, stores 50.
        tiempos[indice] = (tiempos[indice] ?: 0L) + transcurrido
        return s.copy(
            tiemposEjercicioSeg = tiempos,
            cronometroInicioMs = null,
            cronometroIndice = null,
        )
    }

    private fun iniciarTickerCronometro() {
        // Cancelling first keeps a single ticker even when exercises change quickly.
        cronometroJob?.cancel()
        cronometroJob = viewModelScope.launch {
            while (true) {
                // The loop ends once the session is gone or its timer stops; each tick recomputes
                // from the start time, so delay drift never accumulates.
                val s = _sesionRegistro.value ?: break
                val inicio = s.cronometroInicioMs ?: break
                _cronometroEjercicioSeg.value =
                    ((System.currentTimeMillis() - inicio) / 1000).coerceAtLeast(0)
                delay(1000)
            }
        }
    }

    fun guardarDatosEjercicioSesion(indice: Int, series: List<SerieSesionDato>) {
        val s = _sesionRegistro.value ?: return
        // Written in place into the session map; no new flow value is emitted, and with no session
        // the data is dropped.
        s.seriesPorEjercicio[indice] = series
    }

    fun seriesGuardadasSesion(indice: Int): List<SerieSesionDato>? =
        _sesionRegistro.value?.seriesPorEjercicio?.get(indice)

    /** Consolida la sesión en el mini-registro (volumen y fecha de inicio) sin tocar la API. */
    fun finalizarSesionRegistro(): Boolean {
        // Stopping first folds the running exercise's time into tiemposEjercicioSeg before the
        // duration is summed.
        detenerCronometroEjercicio()
        // Returns false with no active session, and nothing is stored.
        val s = _sesionRegistro.value ?: return false
        val todas = s.seriesPorEjercicio.values.flatten()
        // Only completed sets count toward seriesTotales, while calcularTonelajeKg receives every
        // saved set.
        val completadas = todas.filter { it.completada }
        // Exercise names come from the cached routine detail; without it the record lists no
        // exercises, and a missing name becomes "Ejercicio".
        val detalle = AppDatosCache.detalleRutina(s.idRutina)
        val ejercicios = detalle?.ejercicios?.map {
            EjercicioRegistroResumen(
                nombre = it.nombre ?: "Ejercicio",
                videoUrl = it.video_url,
            )
        } ?: emptyList()
        // Duration sums per-exercise timer seconds rather than wall time since inicioMs, so time
        // outside any exercise is not counted; the date is the session start.
        val registro = RegistroEntrenamientoInicio(
            id = EntrenosRegistroStore.nextId(),
            idRutina = s.idRutina,
            nombreRutina = s.nombreRutina,
            fechaEpochMs = s.inicioMs,
            duracionSegundos = s.tiemposEjercicioSeg.values.sum(),
            seriesTotales = completadas.size,
            tonelajeKg = calcularTonelajeKg(s.seriesPorEjercicio.values),
            ejercicios = ejercicios,
        )
        EntrenosRegistroStore.anadir(registro)
        // Rereads the whole store so the flow matches what was persisted.
        _registrosInicio.value = EntrenosRegistroStore.todos()
        _sesionRegistro.value = null
        _cronometroEjercicioSeg.value = 0
        // Raises enfocarInicio for the UI, which resets it with consumirEnfocarInicio.
        _enfocarInicio.value = true
        return true
    }

    fun cancelarSesionRegistro() {
        // Discards the session's sets and times without storing a record.
        cronometroJob?.cancel()
        _sesionRegistro.value = null
        _cronometroEjercicioSeg.value = 0
    }

    fun cargarHistorial() {
        // A failed history load is ignored and the previous list stays.
        viewModelScope.launch { runCatching { repo.historial() }.onSuccess { _historial.value = it } }
    }

    private val _pesos = MutableStateFlow<List<RegistroPeso>>(emptyList())
    val pesos: StateFlow<List<RegistroPeso>> = _pesos.asStateFlow()

    private val _stats = MutableStateFlow<Estadisticas?>(null)
    val stats: StateFlow<Estadisticas?> = _stats.asStateFlow()

    fun registrarPeso(peso: Double, onError: () -> Unit = {}) {
        // The validator returns an error or null. An invalid weight is dropped silently with no
        // callback; onError is called only when sending fails.
        if (ValidacionPerfil.validarPesoKg(peso) != null) return
        // A successful save reloads weight history and statistics; only send failures reach
        // onError.
        viewModelScope.launch { runCatching { repo.registrarPeso(peso) }.onSuccess { cargarProgreso() }.onFailure { onError() } }
    }

    fun cargarProgreso() {
        viewModelScope.launch {
            // Both requests run one after the other in one coroutine, each failure ignored
            // separately, so a failed weight history does not block statistics.
            runCatching { repo.historialPeso() }.onSuccess { _pesos.value = it }
            runCatching { repo.estadisticas() }.onSuccess { _stats.value = it }
        }
    }
}

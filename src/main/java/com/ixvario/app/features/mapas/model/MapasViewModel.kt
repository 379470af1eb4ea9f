/*
 * Drives a screen that shows gyms near the user on a map. All screen state lives in one
 * MutableStateFlow of MapasUiState, exposed read-only as state, and every public method changes it
 * through update. The UI should call onPermisoResultado first, because cargarUbicacionYGimnasios
 * does nothing until a granted result is stored. A load resolves a position off the main thread,
 * asks GimnasiosRepository for gyms around it, and turns the search origin into a user-facing
 * message. Selection and list expansion only toggle fields in the state.
 */
package com.ixvario.app.features.mapas.model

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.ixvario.app.entities.gimnasio.api.GimnasiosRepository
import com.ixvario.app.entities.gimnasio.model.GimnasioCercano
import com.ixvario.app.entities.gimnasio.model.OrigenBusquedaGimnasios
import com.ixvario.app.entities.gimnasio.model.UbicacionUsuario
import com.ixvario.app.shared.lib.ValidacionEntrada
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.tasks.await

class MapasViewModel(
    private val appContext: Context,
    private val repo: GimnasiosRepository = GimnasiosRepository(),
) : ViewModel() {

    /**
     * Holds the single source of truth for the screen; every method changes it through update.
     */
    private val _state = MutableStateFlow(MapasUiState())
    val state: StateFlow<MapasUiState> = _state.asStateFlow()

    private val fusedLocation = LocationServices.getFusedLocationProviderClient(appContext)

    /**
     * Stores the permission flag before loading, because cargarUbicacionYGimnasios checks that
     * stored flag before doing anything.
     */
    fun onPermisoResultado(concedido: Boolean) {
        _state.update {
            it.copy(
                permisoConcedido = concedido,
            )
        }
        if (concedido) {
            cargarUbicacionYGimnasios()
        } else {
            _state.update {
                it.copy(
                    cargando = false,
                    error = "Activa la ubicación para ver gimnasios cercanos.",
                )
            }
        }
    }

    fun cargarUbicacionYGimnasios() {
        // Requires both the stored flag and a live permission check, so a permission revoked since
        // the last result still blocks the load.
        if (!_state.value.permisoConcedido || !tienePermisoUbicacion()) return

        viewModelScope.launch {
            _state.update { it.copy(cargando = true, error = null) }

            try {
                val (ubicacion, usoFallback) = withContext(Dispatchers.IO) {
                    resolverUbicacion()
                }

                _state.update {
                    it.copy(
                        ubicacion = ubicacion,
                        ubicacionGpsFallback = usoFallback,
                    )
                }

                val resultado = withContext(Dispatchers.IO) {
                    repo.buscarCercanos(ubicacion, 5_000)
                }

                // Combines the fallback notice with the origin notice. For example, a fallback
                // position with DEMO results yields both sentences. An OPENSTREETMAP result with
                // gyms yields an empty string, which ifBlank turns into null and so clears the
                // error.
                val mensajeResultado = buildString {
                    if (usoFallback) {
                        append("Ubicación estimada. Activa el GPS o fija ubicación en el emulador. ")
                    }
                    when (resultado.origen) {
                        OrigenBusquedaGimnasios.DEMO -> {
                            append(
                                "Sin datos en linea: mostrando gimnasios de ejemplo cerca de ti. " +
                                    "Comprueba WiFi o datos moviles y pulsa Reintentar.",
                            )
                        }
                        OrigenBusquedaGimnasios.NOMINATIM -> {
                            if (resultado.gimnasios.isEmpty()) {
                                append("No se encontraron gimnasios cerca.")
                            }
                        }
                        OrigenBusquedaGimnasios.OPENSTREETMAP -> {
                            if (resultado.gimnasios.isEmpty()) {
                                append("No se encontraron gimnasios en 5 km.")
                            }
                        }
                    }
                }.trim()

                _state.update {
                    it.copy(
                        cargando = false,
                        gimnasios = resultado.gimnasios,
                        gimnasioSeleccionado = null,
                        origenGimnasios = resultado.origen,
                        error = mensajeResultado.ifBlank { null },
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope is not caught by the generic
                // Exception branch and written as an error.
                throw e
            } catch (e: SecurityException) {
                finalizarConError("Permiso de ubicación no disponible. Actívalo en Ajustes.")
            } catch (e: Exception) {
                finalizarConError(
                    "No se pudo completar la busqueda. Pulsa Reintentar o comprueba tu conexion.",
                )
            }
        }
    }

    /**
     * Keeps a position that is already shown. Only when none exists does it fall back to DEFAULT
     * and flag it as approximate, judged from the state before this update. For example, a failure
     * on the first load gives DEFAULT with the flag true, while a later failure keeps the previous
     * position with the flag false.
     */
    private fun finalizarConError(mensaje: String) {
        _state.update {
            it.copy(
                cargando = false,
                error = mensaje,
                ubicacion = it.ubicacion ?: UbicacionUsuario.DEFAULT,
                ubicacionGpsFallback = it.ubicacion == null,
            )
        }
    }

    private fun tienePermisoUbicacion(): Boolean {
        val fine = ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        return fine || coarse
    }

    // Prueba ubicación actual, luego la última conocida y por último LocationManager;
    // si nada responde, devuelve la ubicación por defecto marcada como aproximada.
    private suspend fun resolverUbicacion(): Pair<UbicacionUsuario, Boolean> {
        // The 8 s outer limit caps the whole chain, including the LocationManager step. If it
        // expires, the result is null and the default position is used.
        val ubicacionResuelta = withTimeoutOrNull(8_000) {
            val token = CancellationTokenSource()
            val actual = withTimeoutOrNull(4_000) {
                try {
                    fusedLocation.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, token.token).await()
                } catch (_: Exception) {
                    null
                } finally {
                    // Also on the 4 s timeout, so the pending location request does not keep running.
                    token.cancel()
                }
            } ?: withTimeoutOrNull(2_000) {
                try {
                    fusedLocation.lastLocation.await()
                } catch (_: Exception) {
                    null
                }
            }

            val localizacion = actual ?: obtenerConLocationManager()
            // The false marks a real fix, and the caller uses it as ubicacionGpsFallback.
            localizacion?.let { UbicacionUsuario(it.latitude, it.longitude) to false }
        }

        return ubicacionResuelta ?: (UbicacionUsuario.DEFAULT to true)
    }

    /**
     * Checks the GPS and network providers, skipping any that is disabled, throws, or has no
     * cached fix, and keeps the newest fix by time. For example, a GPS fix at time 1000 and a
     * network fix at 2000 return the network one. Returns null if the service or every provider
     * yields nothing.
     */
    private fun obtenerConLocationManager(): Location? {
        val manager = appContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return null
        var mejor: Location? = null
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (!manager.isProviderEnabled(provider)) continue
            val ultima = try {
                manager.getLastKnownLocation(provider)
            } catch (_: Exception) {
                null
            } ?: continue
            if (mejor == null || ultima.time > mejor.time) {
                mejor = ultima
            }
        }
        return mejor
    }

    fun actualizarBusqueda(texto: String) {
        // Stores only the text that ValidacionEntrada.filtrarBusqueda returns, not the raw input.
        _state.update { it.copy(busqueda = ValidacionEntrada.filtrarBusqueda(texto)) }
    }

    fun seleccionarGimnasio(gimnasio: GimnasioCercano?) {
        _state.update {
            // Selecting the gym that is already selected, matched by id, deselects it. Passing
            // null clears the selection.
            val nuevo = if (gimnasio == null) null
            else if (it.gimnasioSeleccionado?.id == gimnasio.id) null else gimnasio
            it.copy(
                gimnasioSeleccionado = nuevo,
                listaExpandida = if (nuevo != null) false else it.listaExpandida,
            )
        }
    }

    fun alternarListaExpandida() {
        _state.update { it.copy(listaExpandida = !it.listaExpandida) }
    }

    companion object {
        /**
         * Passes the application context, because the ViewModel can outlive an Activity. The
         * repository uses its default instance, and the unchecked cast assumes the factory is only
         * asked for MapasViewModel.
         */
        fun factory(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                MapasViewModel(context.applicationContext) as T
        }
    }
}

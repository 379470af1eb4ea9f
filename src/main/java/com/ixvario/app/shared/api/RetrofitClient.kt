package com.ixvario.app.shared.api

import com.ixvario.app.config.AppConfig
import com.ixvario.app.entities.user.model.TokenStore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    // URL del backend.
    private val BASE_URL = AppConfig.API_BASE_URL

    /** Cabecera que marca un reintento tras renovar el token, para evitar bucles. */
    private const val HEADER_RETRY = "X-Auth-Retry"

    // Singleton: una sola instancia creada con el primer TokenStore recibido.
    @Volatile private var service: ApiService? = null

    // Renovador de token: se intenta al recibir un 401.
    // Se fija en cada llamada a api(); al ser AtomicReference el interceptor
    // lee siempre el último valor.
    private val renovadorRef = AtomicReference<(suspend () -> Boolean)?>(null)

    // Acción a ejecutar si tras renovar el token el servidor sigue devolviendo 401.
    private val authFallidoRef = AtomicReference<(() -> Unit)?>(null)

    /**
     * Devuelve el cliente Retrofit; lo crea la primera vez con el OkHttpClient
     * (que añade la cabecera Authorization) y el ApiService asociado.
     *
     * @param onRenovarToken suspendida que devuelve true si consiguió un token nuevo.
     *   Se usa al recibir un 401 para reintentar una vez.
     * @param onAuthFallido se ejecuta si la petición termina en 401.
     */
    fun api(
        tokenStore: TokenStore,
        onRenovarToken: suspend () -> Boolean = { false },
        onAuthFallido: () -> Unit = {}
    ): ApiService {
        // The callbacks are replaced on every call, so the most recent caller's handlers serve all
        // requests.
        renovadorRef.set(onRenovarToken)
        authFallidoRef.set(onAuthFallido)
        // Double-checked locking on the volatile field builds the service once; later tokenStore
        // arguments are ignored.
        return service ?: synchronized(this) {
            service ?: build(tokenStore).also { service = it }
        }
    }

    private fun build(tokenStore: TokenStore): ApiService {
        val clientBuilder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            // Interceptor de autorización + re-autenticación automática en 401:
            // adjunta el token guardado y, si el servidor responde 401, pide uno nuevo
            // (refresh) y reintenta la petición una sola vez.
            .addInterceptor(Interceptor { chain ->
                var response = chain.proceed(requestConToken(chain, tokenStore, reintento = false))

                // A request that already carries the retry mark is never renewed again.
                val yaReintento = chain.request().header(HEADER_RETRY) == "1"

                if (response.code == 401 && !yaReintento) {
                    // This blocks the OkHttp thread until renewal finishes; with no renewer set it
                    // counts as not renewed.
                    val renovado = runBlocking { renovadorRef.get()?.invoke() ?: false }
                    if (renovado) {
                        // The first response must be closed before proceeding again, or its
                        // connection is not released.
                        response.close()
                        response = chain.proceed(
                            requestConToken(chain, tokenStore, reintento = true)
                        )
                    }
                }

                // This runs on any final 401, whether renewal failed, was skipped or the retry was
                // still rejected.
                if (response.code == 401) authFallidoRef.get()?.invoke()
                response
            })

        // Log solo de líneas de petición/respuesta: BASIC no incluye bodies.
        val log = HttpLoggingInterceptor()
        // The logger is added after the auth interceptor and so sees the Authorization header,
        // which is redacted below.
        log.level = HttpLoggingInterceptor.Level.BASIC
        log.redactHeader("Authorization")
        log.redactHeader("Cookie")
        clientBuilder.addInterceptor(log)

        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(clientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /** Construye una petición con la cabecera Authorization del token guardado. */
    private fun requestConToken(
        chain: Interceptor.Chain,
        tokenStore: TokenStore,
        reintento: Boolean
    ): Request {
        val builder = chain.request().newBuilder()
        // Se lee de forma síncrona: el interceptor de OkHttp es bloqueante.
        tokenStore.tokenSync()?.takeIf { it.isNotBlank() }?.let { builder.addHeader("Authorization", "Bearer $it") }
        builder.addHeader("Content-Type", "application/json")
        // Marca el reintento tras renovar el token para no renovar más de una vez.
        if (reintento) builder.header(HEADER_RETRY, "1")
        return builder.build()
    }
}

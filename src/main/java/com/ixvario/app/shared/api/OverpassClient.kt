package com.ixvario.app.shared.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Clientes de Overpass API, uno por cada servidor público de la lista.
 */
object OverpassClient {

    /**
     * Retrofit requires each baseUrl to end in a slash. This order decides the order of
     * instancias. The JVM property ixvario.overpass.url replaces the list with one server.
     */
    private val servidores = System.getProperty("ixvario.overpass.url")?.let { listOf(it) } ?: listOf(
        "https://overpass-api.de/api/",
        "https://overpass.kumi.systems/api/",
        "https://z.overpass-api.de/api/",
    )

    /**
     * callTimeout bounds each call at 25 s, below 12 s connect plus 22 s read.
     */
    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(22, TimeUnit.SECONDS)
            .callTimeout(25, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val req = chain.request().newBuilder()
                    .header("User-Agent", "IxvaRio-Android/1.0")
                    .build()
                chain.proceed(req)
            }
            .build()
    }

    /** Un servicio Retrofit por cada servidor, todos con el mismo cliente HTTP. */
    private val apis: List<OverpassApiService> by lazy {
        servidores.map { base ->
            Retrofit.Builder()
                .baseUrl(base)
                .client(http)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(OverpassApiService::class.java)
        }
    }

    /**
     * Returns the same list on every read; this object never picks or rotates a server.
     */
    val instancias: List<OverpassApiService>
        get() = apis
}

/*
 * Exposes one lazily built Retrofit service for Nominatim place search. Every request goes through
 * a shared OkHttp client that sets timeouts and adds identifying and language headers.
 */
package com.ixvario.app.shared.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NominatimClient {

    // The JVM property ixvario.nominatim.url points the client at another server.
    private val BASE_URL = System.getProperty("ixvario.nominatim.url") ?: "https://nominatim.openstreetmap.org/"

    /**
     * The 22 s callTimeout caps the whole call, so a 12 s connect plus a 20 s read is still cut
     * off at 22 s.
     */
    private val http: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .callTimeout(22, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val req = chain.request().newBuilder()
                .header("User-Agent", "IxvaRio-Android/1.0 (TFG; contact@app.example)")
                .header("Accept-Language", "es")
                .build()
            chain.proceed(req)
        }
        .build()

    /**
     * Built on first access. BASE_URL must end in a slash or Retrofit rejects it.
     */
    val api: NominatimApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(NominatimApiService::class.java)
    }
}

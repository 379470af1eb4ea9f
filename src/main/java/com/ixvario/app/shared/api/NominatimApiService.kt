package com.ixvario.app.shared.api

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

/**
 * Búsqueda de lugares vía Nominatim (OpenStreetMap).
 * Consulta acotada con el parámetro `viewbox`.
 */
interface NominatimApiService {
    /**
     * With bounded=1, results are limited to the viewbox box; viewbox has no default, so every
     * caller must pass it.
     */
    @Headers("Accept: application/json")
    @GET("search")
    suspend fun buscar(
        @Query("q") consulta: String,
        @Query("format") formato: String = "json",
        @Query("limit") limite: Int = 30,
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("bounded") acotado: Int = 1,
        @Query("viewbox") viewbox: String
    ): List<NominatimPlace>
}

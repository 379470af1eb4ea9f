/*
 * Posts an Overpass query as the form field data and decodes the reply into an OverpassResponse.
 */
package com.ixvario.app.shared.api

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Consultas a Overpass (OpenStreetMap). */
interface OverpassApiService {
    @FormUrlEncoded
    @POST("interpreter")
    suspend fun consultar(@Field("data") query: String): OverpassResponse
}

package com.ixvario.app.shared.api

import com.google.gson.annotations.SerializedName

/** Un sitio devuelto por Nominatim (formato JSON). */
data class NominatimPlace(
    @SerializedName("place_id") val placeId: Long? = null,
    val lat: String? = null,
    val lon: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val type: String? = null,
    @SerializedName("class") val clase: String? = null,
)

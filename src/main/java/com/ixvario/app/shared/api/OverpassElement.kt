/*
 * Holds one Overpass element; every field defaults to null, so absent values stay null.
 */
package com.ixvario.app.shared.api

data class OverpassElement(
    val type: String? = null,
    val id: Long? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val tags: Map<String, String>? = null,
    val center: OverpassCenter? = null
)

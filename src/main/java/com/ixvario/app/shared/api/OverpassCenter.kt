/*
 * Holds an optional latitude and longitude, both null by default when missing.
 */
package com.ixvario.app.shared.api

data class OverpassCenter(val lat: Double? = null, val lon: Double? = null)

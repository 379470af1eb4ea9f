/*
 * Keeps two separate in-memory tables, for routines and for routine exercises, that pair API
 * string ids with the integer ids the models use. Registering a known string returns its existing
 * integer. idApi and idApiEjercicio reverse the mapping and echo an unknown integer back as text.
 */
package com.ixvario.app.entities.rutina.model

object RutinaIdRegistry {
    private val intToApi = mutableMapOf<Int, String>()
    private val intToApiEjercicio = mutableMapOf<Int, String>()

    fun registrar(apiId: String): Int {
        // The maps are keyed by integer, so finding a string means scanning every entry.
        val existente = intToApi.entries.firstOrNull { it.value == apiId }?.key
        if (existente != null) return existente
        val id = aIdEnteroInterno(apiId)
        intToApi[id] = apiId
        return id
    }

    fun registrarEjercicio(apiId: String): Int {
        val existente = intToApiEjercicio.entries.firstOrNull { it.value == apiId }?.key
        if (existente != null) return existente
        val id = aIdEnteroInterno(apiId)
        intToApiEjercicio[id] = apiId
        return id
    }

    fun idApi(intId: Int): String = intToApi[intId] ?: intId.toString()

    fun idApiEjercicio(intId: Int): String = intToApiEjercicio[intId] ?: intId.toString()

    // Numeric ids are used as-is; any other id maps to a positive, non-zero hash.
    private fun aIdEnteroInterno(apiId: String): Int =
        apiId.toIntOrNull() ?: (apiId.hashCode() and 0x7fffffff).let { if (it == 0) 1 else it }
}

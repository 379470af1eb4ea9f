package com.ixvario.app.shared.api

// ==================== MODELOS OVERPASS ====================

data class OverpassResponse(
    val elements: List<OverpassElement> = emptyList(),
    val remark: String? = null
)

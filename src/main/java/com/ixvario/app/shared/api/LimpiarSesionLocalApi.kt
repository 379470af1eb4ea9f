package com.ixvario.app.shared.api

// Limpia la sesión local del repositorio.
suspend fun IxvaRioRepository.limpiarSesionLocalApi() {
    // Forwards to limpiarSesionLocal and adds nothing of its own.
    limpiarSesionLocal()
}

package com.ixvario.app.app

import android.app.Application
import org.osmdroid.config.Configuration

/**
 * Clase Application de GuíaGym.
 * Se usa para configurar librerías antes de que se cree cualquier Activity.
 * En concreto, fija el User-Agent de osmdroid.
 */
class IxvaRioApplication : Application() {

    /**
     * Runs before any Activity exists, so the User-Agent is already set when a map first requests
     * tiles.
     */
    override fun onCreate() {
        super.onCreate()

        // osmdroid: identificar la app ante los servidores de tiles con el nombre del paquete.
        Configuration.getInstance().userAgentValue = packageName
    }
}

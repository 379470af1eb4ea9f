/*
 * Pauses and then detaches the given map view.
 */
package com.ixvario.app.pages.mapas.ui

import org.osmdroid.views.MapView

internal val MapaGimnasiosLiberar: (MapView) -> Unit = {
    it.onPause()
    it.onDetach()
}

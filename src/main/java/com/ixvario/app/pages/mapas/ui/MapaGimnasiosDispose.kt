/*
 * Builds the cleanup result for the map's disposable effect. It first stops lifecycle events, then
 * pauses and detaches the map, and finally clears mapaRef.
 */
package com.ixvario.app.pages.mapas.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import org.osmdroid.views.MapView

internal fun MapaGimnasiosDispose(
    lifecycleOwner: LifecycleOwner,
    observer: LifecycleEventObserver,
    mapaRef: MutableState<MapView?>,
): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapaRef.value?.onPause()
            mapaRef.value?.onDetach()
            // Clearing the reference last means the safe calls above still reach the map, and
            // later readers of mapaRef see null.
            mapaRef.value = null
        }
    }
}

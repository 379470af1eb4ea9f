package com.ixvario.app.widgets.series_tabla.ui

/** Acción vacía del overlay del tutorial: no hace nada al invocarse. */
internal object OverlayTutorialGifAction : () -> Unit {
    /**
     * Singleton no-op, usable wherever a () -> Unit callback is required.
     */
    override fun invoke() {}
}

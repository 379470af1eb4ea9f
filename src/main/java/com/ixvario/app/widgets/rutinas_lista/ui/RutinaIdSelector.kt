package com.ixvario.app.widgets.rutinas_lista.ui

import com.ixvario.app.entities.session.model.Rutina

// Stable list key for each routine item.
internal object RutinaIdSelector : ((Rutina) -> Any) {
    /**
     * The Int id is boxed as Any; two routines with equal id_rutina would share a key.
     */
    override fun invoke(r: Rutina): Any = r.id_rutina
}

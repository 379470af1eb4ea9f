package com.ixvario.app.pages.rutina_catalogo.ui

import androidx.navigation.PopUpToBuilder

/** Hace inclusivo el popUpTo de la navegación. */
internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(
        builder: PopUpToBuilder,
    ) {
        // inclusive also pops the popUpTo target destination itself, not just the entries above
        // it.
        builder.inclusive = true
    }
}

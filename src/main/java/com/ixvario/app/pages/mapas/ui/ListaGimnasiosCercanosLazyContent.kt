/*
 * Fills a lazy list with one row per nearby gym. Keys and content types are looked up by index
 * through ListaGimnasiosCercanosClave and ListaGimnasiosCercanosTipo. Each row gets callbacks that
 * already hold its gym.
 */
package com.ixvario.app.pages.mapas.ui

import androidx.compose.foundation.lazy.LazyListScope

import com.ixvario.app.entities.gimnasio.api.GimnasiosRepository
import com.ixvario.app.entities.gimnasio.model.GimnasioCercano

internal fun LazyListScope.ListaGimnasiosCercanosLazyContent(
    gimnasios: List<GimnasioCercano>,
    seleccionado: GimnasioCercano?,
    onSeleccionar: (GimnasioCercano) -> Unit,
    onAbrirGoogle: (GimnasioCercano) -> Unit,
    repo: GimnasiosRepository,
) {
    // Because the key includes coordinates, the same id at a new position counts as a different
    // row.
    items(
        count = gimnasios.size,
        key = ListaGimnasiosCercanosClave(ListaGimnasiosCercanosKey, gimnasios),
        contentType = ListaGimnasiosCercanosTipo(ListaGimnasiosCercanosContentTypeDefault, gimnasios),
    ) { i ->
        ListaGimnasiosCercanosItem(
            g = gimnasios[i],
            selected = seleccionado == gimnasios[i],
            onSeleccionar = ListaGimnasiosCercanosSeleccionar(onSeleccionar, gimnasios[i]),
            onAbrirGoogle = ListaGimnasiosCercanosAbrirGoogle(onAbrirGoogle, gimnasios[i]),
            repo = repo,
        )
    }
}

/*
 * Maps a list index to the key the key function gives for that gym.
 */
package com.ixvario.app.pages.mapas.ui

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano

internal fun ListaGimnasiosCercanosClave(
    key: (GimnasioCercano) -> Any,
    items: List<GimnasioCercano>,
): (Int) -> Any {
    return { index -> key(items[index]) }
}

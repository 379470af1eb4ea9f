/*
 * Maps a list index to the content type the given function returns for that gym.
 */
package com.ixvario.app.pages.mapas.ui

import com.ixvario.app.entities.gimnasio.model.GimnasioCercano

internal fun ListaGimnasiosCercanosTipo(
    contentType: (Any?) -> Any?,
    items: List<GimnasioCercano>,
): (Int) -> Any? {
    return { index -> contentType(items[index]) }
}

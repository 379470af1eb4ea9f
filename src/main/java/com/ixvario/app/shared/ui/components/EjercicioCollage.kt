/*
 * Draws exercise asset paths as one rounded image area, choosing by count (capped at four) between
 * a lone EjercicioGif and a 2×2 grid of CeldaCollage cells that each wrap EjercicioGif with crop
 * scaling. Every branch clips to the same shape.
 */
package com.ixvario.app.shared.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

/**
 * Collage 2×2 con los primeros 4 GIFs disponibles.
 * Si solo hay un asset, delega en [EjercicioGif] recortado, sin grilla.
 * Sin assets, delega en [EjercicioGif] con ruta nula.
 */
@Composable
fun EjercicioCollage(assets: List<String>, modifier: Modifier = Modifier) {
    // A list of six paths shows only its first four.
    val lista = assets.take(4)
    val forma = RoundedCornerShape(12.dp)

    when (lista.size) {
        0 -> EjercicioGif(
            assetPath = null,
            modifier = modifier.clip(forma),
        )
        1 -> EjercicioGif(
            assetPath = lista.first(),
            modifier = modifier.clip(forma),
            contentScale = ContentScale.Crop,
        )
        else -> Box(modifier.clip(forma), contentAlignment = Alignment.TopStart) {
            Column(Modifier.fillMaxSize()) {
                // Equal weights split the height between both rows and each row's width between
                // its two cells, so each cell takes a quarter.
                Row(Modifier.weight(1f)) {
                    CeldaCollage(lista.getOrNull(0), Modifier.weight(1f))
                    CeldaCollage(lista.getOrNull(1), Modifier.weight(1f))
                }
                Row(Modifier.weight(1f)) {
                    CeldaCollage(lista.getOrNull(2), Modifier.weight(1f))
                    // With two or three assets, getOrNull returns null for the missing cells,
                    // which pass null to EjercicioGif just as the empty case does.
                    CeldaCollage(lista.getOrNull(3), Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun CeldaCollage(asset: String?, modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.TopStart) {
        EjercicioGif(
            assetPath = asset,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}

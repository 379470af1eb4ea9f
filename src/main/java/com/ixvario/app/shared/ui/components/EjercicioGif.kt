/*
 * Shows an exercise's demonstration image from the app's assets, animated through Coil. When the
 * path is null or blank, it draws a dumbbell icon on a panel background instead. The Coil loader
 * gets a GIF decoder chosen by Android version: the platform ImageDecoder-based one on Android 9
 * and later, and Coil's GifDecoder on older versions.
 */
package com.ixvario.app.shared.ui.components

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import com.ixvario.app.shared.ui.theme.navyPanel
import com.ixvario.app.shared.ui.theme.textoSuave

/** GIF demostrativo por ejercicio; si no hay asset, mantiene el ícono genérico. */
@Composable
fun EjercicioGif(
    assetPath: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    contentDescription: String? = null,
) {
    if (assetPath.isNullOrBlank()) {
        Box(
            modifier = modifier.background(navyPanel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.FitnessCenter,
                contentDescription = contentDescription,
                tint = textoSuave,
            )
        }
        // Returning here means no loader or request is built when there is nothing to load.
        return
    }

    val context = LocalContext.current
    // remember keeps one ImageLoader across recompositions instead of building a new one on every
    // pass.
    val loader = remember {
        ImageLoader.Builder(context)
            .components {
                // ImageDecoderDecoder depends on android.graphics.ImageDecoder, which exists only
                // from API 28 (P).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()
    }
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data("file:///android_asset/$assetPath")
            .crossfade(true)
            .build(),
        contentDescription = contentDescription,
        imageLoader = loader,
        modifier = modifier,
        contentScale = contentScale,
    )
}

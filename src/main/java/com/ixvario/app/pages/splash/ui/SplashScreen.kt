/*
 * Shows a centered logo over the IxvaRio background and calls onFinished after an optional minimum
 * wait. The effect runs when the screen enters composition and restarts only if the duration
 * changes.
 */
package com.ixvario.app.pages.splash.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import com.ixvario.app.R
import com.ixvario.app.shared.ui.theme.IxvaRioBackground
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(
    onFinished: () -> Unit = {},
    duracionMinimaMs: Long = 0L
) {
    // The logo size comes from a dimension resource, so it can differ by device configuration.
    val logoSize = dimensionResource(R.dimen.splash_logo_size)

    // Leaving composition during the delay cancels the coroutine, so onFinished is not called.
    LaunchedEffect(duracionMinimaMs) {
        // Zero or negative durations skip the wait, so onFinished runs right after the first
        // composition.
        if (duracionMinimaMs > 0) delay(duracionMinimaMs)
        onFinished()
    }

    IxvaRioBackground {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(id = R.drawable.splash_logo),
                contentDescription = "Logo IxvaRio",
                modifier = Modifier.size(logoSize),
                contentScale = ContentScale.Fit
            )
        }
    }
}

package com.ixvario.app.widgets.mapas.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable

import androidx.compose.ui.graphics.toArgb
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.drawable.toDrawable

import com.ixvario.app.R
import com.ixvario.app.shared.ui.theme.acentoInteractivo
import com.ixvario.app.shared.ui.theme.resaltadoPlano
import com.ixvario.app.shared.ui.theme.textoClaro

/**
 * Iconos de los marcadores del mapa de gimnasios. osmdroid dibuja Drawables de Android, así que
 * cada icono se pinta en un mapa de bits del tamaño del marcador.
 */
object MapMarcadores {

    /**
     * Lado del icono de gimnasio. Va anclado por abajo, y MapaGimnasios deja 28 dp (radioMarcadorPx)
     * entre el punto del gimnasio y su tarjeta, así que el icono cabe bajo ella.
     */
    private const val LADO_GIMNASIO_DP = 28

    /** Lado del punto que marca la ubicación del usuario. */
    private const val LADO_USUARIO_DP = 22

    /**
     * Punto de la ubicación del usuario: un círculo con borde claro, relleno de acento cuando la
     * foto de perfil de demostración está activa y apagado cuando no, como IxvaRioAvatar.
     */
    fun iconoUbicacionUsuario(context: Context, fotoPersonalizada: Boolean): Drawable {
        val ladoPx = dpAPx(context, LADO_USUARIO_DP)
        val bitmap = Bitmap.createBitmap(ladoPx, ladoPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val radio = ladoPx / 2f
        val pincel = Paint(Paint.ANTI_ALIAS_FLAG)
        pincel.color = textoClaro.toArgb()
        canvas.drawCircle(radio, radio, radio, pincel)
        pincel.color = (if (fotoPersonalizada) acentoInteractivo else resaltadoPlano).toArgb()
        canvas.drawCircle(radio, radio, radio * 0.75f, pincel)
        return bitmap.toDrawable(context.resources)
    }

    /** Logo de gimnasio de la app (R.drawable.ic_mapa_gimnasio) escalado al lado del marcador. */
    fun iconoGimnasioLogoApp(context: Context): Drawable {
        val ladoPx = dpAPx(context, LADO_GIMNASIO_DP)
        val logo = checkNotNull(ContextCompat.getDrawable(context, R.drawable.ic_mapa_gimnasio))
        return logo.toBitmap(ladoPx, ladoPx).toDrawable(context.resources)
    }

    private fun dpAPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density).toInt()
}

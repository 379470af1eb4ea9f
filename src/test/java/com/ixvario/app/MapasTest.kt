/*
 * Tests the Mapas section's nearby-gym list and osmdroid map under Robolectric, with location and
 * permissions set through shadows. ubicar fixes the device's last GPS position. marcadores walks
 * the view tree to read the latitudes of the map's Marker overlays. fila finds a list row by both
 * its name and its distance, so the map card is never matched. The first test moves from no
 * position to two places and checks search, selection, the Google Maps intent and the new search
 * on returning to Mapas. The second test denies permission and checks that nothing is searched.
 */
package com.ixvario.app

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import com.ixvario.app.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Mapas con sesión abierta: gimnasios cercanos del stand-in de Overpass y Nominatim, o los de ejemplo. */
@RunWith(RobolectricTestRunner::class)
class MapasTest {
    @get:Rule(order = 0)
    val sesion = SesionPruebas()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Both location permissions are granted or denied together, and the denied result below builds
     * one entry for each item here.
     */
    private val permisos = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** La última posición que da el GPS del dispositivo. */
    private fun ubicar(lat: Double, lng: Double) {
        val gps = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() }
        // The shadow LocationManager reports this as the GPS last-known location. The app only
        // sees it on its next lookup, which is why the test then presses retry or re-enters Mapas.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps)
    }

    private fun ir(seccion: String) = compose.onNode(hasText(seccion) and isSelectable()).performClick()

    /** Latitudes de los marcadores del mapa osmdroid: el usuario y después cada gimnasio. */
    private fun marcadores(): List<Double> = compose.runOnIdle {
        // Depth-first search starting at the decor view. A MapView is returned at once; otherwise
        // each child of a ViewGroup is searched in order and the first hit wins. Views that are
        // not groups yield null, and the !! fails the test if no map exists.
        fun mapa(v: View): MapView? = v as? MapView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::mapa)
        mapa(compose.activity.window.decorView)!!.overlays.filterIsInstance<Marker>().map { it.position.latitude }
    }

    /** La fila de la lista (nombre y distancia), no la tarjeta del mapa. */
    private fun fila(nombre: String, distancia: String) = compose.onNode(hasText(nombre) and hasText(distancia))

    @Test
    fun gimnasiosCercanosConBusquedaSeleccionGoogleMapsYRespaldos() {
        shadowOf(app).grantPermissions(*permisos)
        compose.esperarTexto("Inicio")
        ir("Mapas")
        // Sin posición, la ubicación por defecto; ni Overpass ni Nominatim tienen nada allí.
        compose.esperarTexto("Ubicación estimada", substring = true)
        compose.onNodeWithText("Sin datos en linea", substring = true).assertExists()
        compose.onNodeWithText("Basic-Fit").assertExists()

        ubicar(39.4700, -0.3760)
        compose.onNodeWithText("Reintentar busqueda").performClick()
        compose.esperarTexto("Gimnasio Turia")
        compose.onNodeWithText("Ubicación estimada", substring = true).assertDoesNotExist()
        // "Gym" es genérico: se usa la marca. Sin nombre, la cafetería y lo de más de 5 km no salen.
        assertEquals(listOf(39.47, 39.4712, 39.475, 39.462, 39.487), marcadores())
        fila("Gimnasio Turia", "158 m").assertExists()
        fila("FitLife", "653 m").assertExists()
        fila("Centro Deportivo Ruzafa", "905 m").assertExists()
        // The fourth gym is outside the initial viewport, so the list scrolls to it before its 2.3
        // km row is checked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Fitness Benimaclet"))
        fila("Fitness Benimaclet", "2.3 km").assertExists()

        compose.onNode(hasSetTextAction()).performTextInput("ruz")
        compose.onNodeWithText("Gimnasio Turia").assertDoesNotExist()
        // The search box filters the map too: only the user marker and the gym at 39.462 remain
        // for this query.
        assertEquals(listOf(39.47, 39.462), marcadores())

        fila("Centro Deportivo Ruzafa", "905 m").performClick()
        compose.esperarTexto("Google Maps")
        compose.onNodeWithText("Google Maps").performClick()
        val maps = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        assertEquals("com.google.android.apps.maps", maps.`package`)
        // The geo URI repeats the gym's coordinates as both centre and query, with the name in
        // brackets and its spaces encoded as %20.
        assertEquals("geo:39.462,-0.374?q=39.462,-0.374(Centro%20Deportivo%20Ruzafa)", maps.dataString)
        // Elegirlo recoge la lista; se despliega y un segundo toque lo deselecciona.
        compose.onNodeWithText("Gimnasios cercanos").performClick()
        fila("Centro Deportivo Ruzafa", "905 m").performClick()
        compose.onNodeWithText("Google Maps").assertDoesNotExist()

        // Overpass no tiene nada en Sevilla; Nominatim sí, 4,4 km al oeste. Volver a Mapas busca otra vez.
        compose.onNode(hasSetTextAction()).performTextClearance()
        ubicar(37.3930, -5.9200)
        // Leaving for Inicio and coming back starts a new search with the new position, without
        // pressing retry.
        ir("Inicio")
        ir("Mapas")
        compose.esperarTexto("Polideportivo Gimnasio San Pablo")
        fila("Polideportivo Gimnasio San Pablo", "4.4 km").assertExists()
    }

    @Test
    fun sinPermisoPideActivarLaUbicacionYNoBusca() {
        shadowOf(app).denyPermissions(*permisos)
        compose.esperarTexto("Inicio")
        ir("Mapas")
        compose.runOnIdle {
            val pedido = shadowOf(compose.activity).lastRequestedPermission
            // Robolectric records the permission request but never answers it. The test therefore
            // calls the activity's callback itself, passing that request code and DENIED for both
            // permissions.
            compose.activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        }
        compose.esperarTexto("Activa la ubicación para ver gimnasios cercanos.")
        compose.onNodeWithText("Permite el acceso a la ubicación para ver el mapa.").assertExists()
        compose.onNodeWithText("Reintentar busqueda").performClick()
        // Retrying without permission keeps the same prompt and the empty-result message, so no
        // search runs.
        compose.onNodeWithText("Activa la ubicación para ver gimnasios cercanos.").assertExists()
        compose.onNodeWithText("Sin resultados en este radio.").assertExists()
    }
}

/*
 * Chooses and hosts the app's navigation graph from the authentication state. The three StateFlows
 * of AuthViewModel pick one root route, and nothing is drawn until authListo is true. Each root
 * gets its own NavController inside a key block. Every route is registered under every root, so
 * only the start destination changes between them. Screens get AuthViewModel, AppViewModel and the
 * NavController as they need them, and numeric route arguments are parsed here.
 */
package com.ixvario.app.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.ixvario.app.features.auth.model.AuthViewModel
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.pages.comunidad.ui.ComunidadScreen
import com.ixvario.app.pages.ejercicio_detalle.ui.EjercicioDetalleScreen
import com.ixvario.app.pages.ejercicios.ui.EjerciciosScreen
import com.ixvario.app.pages.home.ui.HomeScreen
import com.ixvario.app.pages.login.ui.LoginScreen
import com.ixvario.app.pages.onboarding.ui.OnboardingScreen
import com.ixvario.app.pages.progreso.ui.ProgresoScreen
import com.ixvario.app.pages.registro.ui.RegistroScreen
import com.ixvario.app.pages.rutina_catalogo.ui.RutinaCatalogoScreen
import com.ixvario.app.pages.rutina_detalle.ui.RutinaDetalleScreen
import com.ixvario.app.pages.rutina_ejercicio.ui.RutinaEjercicioScreen
import com.ixvario.app.pages.sesion_entreno.ui.SesionEntrenamientoScreen

/**
 * Host de navegación raíz.
 */
@Composable
fun NavGrafo(authVm: AuthViewModel, appVm: AppViewModel) {
    // collectAsState makes NavGrafo recompose whenever any of the three flows emits, which can
    // change the chosen root.
    val authListo by authVm.authListo.collectAsState()
    val sesionEnCurso by authVm.sesionEnCurso.collectAsState()
    val mostrarOnboarding by authVm.mostrarOnboarding.collectAsState()

    // Mientras la autenticación no esté lista no se muestra nada.
    // Cada raíz (login, onboarding, home) construye su propio NavController
    // para que sus back-stacks no se mezclen al cambiar de grupo.
    if (!authListo) return

    // Order matters: a missing session always wins, so onboarding is only shown to a logged-in
    // user whose mostrarOnboarding is true.
    val raizAuth = when {
        !sesionEnCurso -> "login"
        mostrarOnboarding -> "onboarding"
        else -> "home"
    }

    // When raizAuth changes, for example from "login" to "home" after logging in, key drops the
    // old composition and its remembered controller, so the previous back stack cannot be reached.
    key(raizAuth) {
        val nav = rememberNavController()
        // startDestination reuses the root string, so the three route names chosen above must stay
        // identical to the composable routes below.
        NavHost(navController = nav, startDestination = raizAuth) {
            // AUTH
            composable("login") { LoginScreen(authVm, nav) }
            composable("registro") { RegistroScreen(authVm, nav) }

            // ONBOARDING
            composable("onboarding") { OnboardingScreen(authVm) }

            // APP (logueado, con onboarding resuelto)
            composable("home") { HomeScreen(nav, authVm, appVm) }
            composable("ejercicios") { EjerciciosScreen(appVm, nav) }
            // Any missing or non-numeric id becomes 0, so "ejercicio/abc" opens the detail screen
            // with id 0.
            composable("ejercicio/{id}") { b ->
                val id = b.arguments?.getString("id")?.toIntOrNull() ?: 0
                EjercicioDetalleScreen(id, appVm, nav)
            }
            composable("rutina/{id}") { b ->
                val id = b.arguments?.getString("id")?.toIntOrNull() ?: 0
                RutinaDetalleScreen(id, appVm, nav)
            }

            // Alias para flujo nueva rutina:
            composable("rutina/nuevo/catalogo") {
                // A null idRutina marks the new-routine flow, while the shared route below passes
                // a parsed id.
                RutinaCatalogoScreen(appVm, nav, idRutina = null)
            }
            composable("rutina/nuevo/ejercicio/{idLocal}") { b ->
                val idLocal = b.arguments?.getString("idLocal")?.toIntOrNull() ?: 0
                // idLocal identifies an exercise in the unsaved draft, not a stored routine
                // exercise.
                RutinaEjercicioScreen(appVm, nav, idLocalBorrador = idLocal)
            }

            // Compartido:
            composable("rutina/{id}/catalogo") { b ->
                val id = b.arguments?.getString("id")?.toIntOrNull() ?: 0
                RutinaCatalogoScreen(appVm, nav, idRutina = id)
            }
            composable("rutina/{idRutina}/ejercicio/{idRe}") { b ->
                val idRutina = b.arguments?.getString("idRutina")?.toIntOrNull() ?: 0
                val idRe = b.arguments?.getString("idRe")?.toIntOrNull() ?: 0
                RutinaEjercicioScreen(appVm, nav, idRutina = idRutina, idRutinaEjercicio = idRe)
            }

            // Sesión de entrenamiento full-screen:
            composable("sesion/{idRutina}/{indice}") { b ->
                val idRutina = b.arguments?.getString("idRutina")?.toIntOrNull() ?: 0
                // indice defaults to 0 when absent or invalid, so the session starts at the first
                // position.
                val indice = b.arguments?.getString("indice")?.toIntOrNull() ?: 0
                SesionEntrenamientoScreen(appVm, nav, idRutina, indice)
            }

            // ProgresoScreen receives no controller, so it cannot navigate through nav.
            composable("progreso") { ProgresoScreen(appVm) }
            composable("comunidad") { ComunidadScreen(appVm, nav) }
        }
    }
}

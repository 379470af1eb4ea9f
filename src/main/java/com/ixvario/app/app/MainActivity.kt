package com.ixvario.app.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixvario.app.R
import com.ixvario.app.app.navigation.NavGrafo
import com.ixvario.app.entities.user.model.TokenStore
import com.ixvario.app.features.auth.model.AuthViewModel
import com.ixvario.app.features.entrenamiento.model.AppViewModel
import com.ixvario.app.pages.splash.ui.SplashScreen
import com.ixvario.app.shared.api.IxvaRioRepository
import com.ixvario.app.shared.ui.theme.IxvaRioTheme
import kotlinx.coroutines.delay

/**
 * MainActivity — Único Activity de la aplicación (patrón Single Activity).
 *
 * La navegación entre pantallas se delega en [NavGrafo].
 *
 * Responsabilidades:
 *   1. Crear y exponer el [IxvaRioRepository] (capa de datos).
 *   2. Crear y exponer los ViewModels compartidos ([AuthViewModel], [AppViewModel]).
 *   3. Mostrar [SplashScreen] mientras la autenticación no está lista y
 *      durante un tiempo mínimo de presentación.
 *   4. Cargar [NavGrafo] cuando termine esa inicialización.
 */
class MainActivity : ComponentActivity() {

    // ── Capa de datos ─────────────────────────────────────────────────────

    /**
     * TokenStore: almacén de la sesión, creado con el contexto de la aplicación.
     */
    private lateinit var tokenStore: TokenStore

    /**
     * IxvaRioRepository: construido sobre el [tokenStore].
     * Lo comparten los dos ViewModels.
     * Declarado `lateinit` para poder inicializarlo en onCreate()
     * después de crear el TokenStore.
     */
    lateinit var repo: IxvaRioRepository

    // ── Factory para los ViewModels ───────────────────────────────────────

    /**
     * Factory que sabe crear [AuthViewModel] y [AppViewModel]
     * inyectándoles el [repo]. Se pasa a `viewModels { factory }`
     * para que Android use esta factory al instanciar los ViewModels
     * en lugar de llamar su constructor sin parámetros (que fallaría
     * porque ambos reciben `repo` en su constructor).
     */
    private val factory by lazy {
        // Lazy, so `repo` is read only when a ViewModel is first built, inside setContent after
        // onCreate assigns it. Touching authVm or appVm earlier throws
        // UninitializedPropertyAccessException.
        object : ViewModelProvider.Factory {
            /**
             * T is erased at runtime; each branch returns exactly the class it matched, so the
             * cast holds.
             */
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Compares Class objects by equality, so subclasses do not match and reach the
                // else branch.
                return when (modelClass) {
                    AuthViewModel::class.java ->
                        AuthViewModel(repo) as T
                    AppViewModel::class.java ->
                        AppViewModel(repo) as T
                    else -> throw IllegalArgumentException("ViewModel desconocido: $modelClass")
                }
            }
        }
    }

    /**
     * ViewModel de autenticación — ligado al Activity
     * (y sobrevive a rotaciones de pantalla).
     */
    internal val authVm: AuthViewModel by viewModels { factory }

    /**
     * ViewModel de la app, también ligado al Activity.
     */
    internal val appVm: AppViewModel by viewModels { factory }

    // ── Ciclo de vida ─────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // Cambiar al tema real ANTES de super.onCreate().
        setTheme(R.style.Theme_IxvaRio)
        super.onCreate(savedInstanceState)

        // Inicializar la capa de datos antes de crear el setContent de Compose,
        // porque los ViewModels necesitan el repo al crearse.
        tokenStore = TokenStore(applicationContext)
        // Retained ViewModels keep the repo they were first built with. After a rotation this new
        // repo reaches no ViewModel, because the factory is not called again.
        repo = IxvaRioRepository(tokenStore)

        setContent {
            IxvaRioTheme {
                // `authListo` es false mientras la autenticación no está lista.
                val authListo by authVm.authListo.collectAsState()

                // `splashMinimo` es false durante los primeros 400ms para mostrar
                // el splash aunque la carga sea instantánea.
                var splashMinimo by remember { mutableStateOf(false) }

                // Al entrar en Compose, esperar 400ms y marcar splashMinimo = true.
                LaunchedEffect(Unit) {
                    // The remembered flag is not saved across Activity recreation, so a rotation
                    // starts this 400 ms wait again.
                    delay(400)
                    splashMinimo = true
                }

                // The splash lasts max(400 ms, auth time). Auth ready at 100 ms shows the app at
                // 400 ms; at 1 s, it shows the app at 1 s.
                if (authListo && splashMinimo) {
                    // La carga terminó y pasaron 400ms → mostrar la app.
                    NavGrafo(authVm, appVm)
                } else {
                    // Si no, seguir mostrando el splash.
                    SplashScreen()
                }
            }
        }
    }
}

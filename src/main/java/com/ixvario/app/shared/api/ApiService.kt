/*
 * Declares the backend's HTTP endpoints as Retrofit suspend functions, whose JSON replies are
 * decoded into the session and rutina model types. Authentication, profile, exercise catalogue,
 * routines and their exercises, workouts, body weight and progress statistics each map to a
 * relative path resolved against a base URL set elsewhere. iniciarEntrenamiento returns an
 * IdResponse, and registrarSerie and finalizarEntrenamiento both take a workout id in their path.
 */
package com.ixvario.app.shared.api

import com.ixvario.app.entities.rutina.model.RutinaApi
import com.ixvario.app.entities.rutina.model.RutinaEjercicioApi
import com.ixvario.app.entities.session.model.ActualizarEjercicioApiBody
import com.ixvario.app.entities.session.model.AnadirEjercicioApiBody
import com.ixvario.app.entities.session.model.AuthFirebaseResponse
import com.ixvario.app.entities.session.model.CrearRutinaRequest
import com.ixvario.app.entities.session.model.Ejercicio
import com.ixvario.app.entities.session.model.Entrenamiento
import com.ixvario.app.entities.session.model.Estadisticas
import com.ixvario.app.entities.session.model.FinalizarEntrenoRequest
import com.ixvario.app.entities.session.model.FirebaseTokenRequest
import com.ixvario.app.entities.session.model.IdResponse
import com.ixvario.app.entities.session.model.IniciarEntrenoRequest
import com.ixvario.app.entities.session.model.MensajeResponse
import com.ixvario.app.entities.session.model.RegistrarPesoRequest
import com.ixvario.app.entities.session.model.RegistrarSerieRequest
import com.ixvario.app.entities.session.model.RegistroPeso
import com.ixvario.app.entities.session.model.UsuarioFirebase
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    // Autenticación Firebase
    @POST("auth/registro") suspend fun registro(@Body body: FirebaseTokenRequest): AuthFirebaseResponse
    /**
     * login and registro send the same FirebaseTokenRequest body and get the same response type;
     * only the path differs.
     */
    @POST("auth/login") suspend fun login(@Body body: FirebaseTokenRequest): AuthFirebaseResponse
    /**
     * No user id is passed, because the path names the caller's own profile.
     */
    @GET("usuarios/mi_perfil") suspend fun perfil(): UsuarioFirebase
    @PUT("usuarios/mi_perfil") suspend fun actualizarPerfil(@Body body: Map<String, @JvmSuppressWildcards Any>): MensajeResponse

    // Catálogo de ejercicios, con filtros opcionales
    @GET("ejercicios") suspend fun listarEjercicios(
        @Query("grupo") grupo: String? = null,
        @Query("dificultad") dificultad: String? = null,
        @Query("equipo") equipo: String? = null,
    ): List<Ejercicio>

    /**
     * Catalogue ids are Int, while most routine endpoints below take their id as a String.
     */
    @GET("ejercicios/{id}") suspend fun detalleEjercicio(@Path("id") id: Int): Ejercicio

    // Entrenamiento
    @GET("rutinas") suspend fun misRutinas(): List<RutinaApi>
    /**
     * Routine id types are mixed: editarRutina takes Int and the rest take String, but either is
     * written into the path as text.
     */
    @GET("rutinas/{id}") suspend fun detalleRutina(@Path("id") id: String): RutinaApi
    @POST("rutinas") suspend fun crearRutina(@Body body: CrearRutinaRequest): RutinaApi
    @PUT("rutinas/{id}") suspend fun editarRutina(@Path("id") id: Int, @Body body: Map<String, @JvmSuppressWildcards Any>): MensajeResponse
    @POST("rutinas/{id}/ejercicios") suspend fun anadirEjercicioARutina(@Path("id") id: String, @Body body: AnadirEjercicioApiBody): RutinaEjercicioApi
    /**
     * The second segment, idRe, picks one entry of the routine's exercise list under routine id.
     */
    @PUT("rutinas/{id}/ejercicios/{idRe}") suspend fun actualizarEjercicioRutina(@Path("id") id: String, @Path("idRe") idRe: String, @Body body: ActualizarEjercicioApiBody): RutinaEjercicioApi
    @DELETE("rutinas/{id}/ejercicios/{idRe}") suspend fun quitarEjercicioRutina(@Path("id") id: String, @Path("idRe") idRe: String): MensajeResponse
    @DELETE("rutinas/{id}") suspend fun borrarRutina(@Path("id") id: String): MensajeResponse

    @POST("entrenamientos") suspend fun iniciarEntrenamiento(@Body body: IniciarEntrenoRequest): IdResponse
    /**
     * Each call posts a single set to the workout named in the path and returns an IdResponse.
     */
    @POST("entrenamientos/{id}/registros") suspend fun registrarSerie(@Path("id") id: Int, @Body body: RegistrarSerieRequest): IdResponse
    @PUT("entrenamientos/{id}/finalizar") suspend fun finalizarEntrenamiento(@Path("id") id: Int, @Body body: FinalizarEntrenoRequest): MensajeResponse
    @GET("entrenamientos") suspend fun historialEntrenamientos(): List<Entrenamiento>

    // Seguimiento de peso corporal
    @GET("peso") suspend fun historialPeso(): List<RegistroPeso>
    @POST("peso") suspend fun registrarPeso(@Body body: RegistrarPesoRequest): IdResponse

    @GET("estadisticas/progreso") suspend fun estadisticas(): Estadisticas
}

// Stand-in for the three servers IxvaRio calls and that can't be reached here:
//  - its backend (each endpoint of ApiService that the app calls: auth, profile, exercises,
//    routines, trainings, body weight, statistics), with data kept in memory per user;
//  - Overpass (POST interpreter): evaluates the query's nwr["k"="v"](around:R,LAT,LON) filters;
//  - Nominatim (GET search): places inside the viewbox whose name or tags match the words.
// The exercise catalogue and the gyms come from the data files in datos/ (on the test class path).
// One JDK HTTP server on 127.0.0.1; start it with `main(port)`, or `ServidorStandIn(0)` in a test.
package com.ixvario.app.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

fun main(args: Array<String>) {
    val servidor = ServidorStandIn(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in server on ${servidor.url}")
}

class ServidorStandIn(puerto: Int) {
    private class HttpError(val code: Int, message: String) : Exception(message)

    private class Usuario(val id: Int, val uid: String, val email: String) {
        var nombre = ""
        var genero: String? = null
        var altura: Int? = null
        var pesoActual: Double? = null
        var nivel: String? = null
    }

    private class RutinaEjercicio(
        val id: Int, val idEjercicio: Int, val diaSemana: Int, val orden: Int,
        var series: Int, var repeticiones: Int, var descanso: Int, var pesoKg: Double?, var plan: JsonElement?,
    )

    private class Rutina(val id: Int, val idUsuario: Int, val nombre: String, val descripcion: String?, var publica: Boolean) {
        val activa = true
        val fechaCreacion = LocalDateTime.now().toString()
        val ejercicios = mutableListOf<RutinaEjercicio>()
    }

    private class Serie(val idEjercicio: Int, val repeticiones: Int, val pesoKg: Double?)

    private class Entreno(val id: Int, val idUsuario: Int, val idRutina: Int?) {
        val inicio = LocalDateTime.now().toString()
        var fin: String? = null
        var notas: String? = null
        val series = mutableListOf<Serie>()
    }

    private class Peso(val idUsuario: Int, val fecha: String, val pesoKg: Double)

    private val gson = Gson()
    private val ejercicios: List<JsonObject> = leerDatos("ejercicios.json").asJsonArray.map { it.asJsonObject }
    private val lugares: List<JsonObject> = leerDatos("gimnasios.json").asJsonObject
        .getAsJsonArray("elements").map { it.asJsonObject }

    private val usuarios = mutableMapOf<String, Usuario>()
    private val sesiones = mutableMapOf<String, Usuario>()
    private val rutinas = mutableMapOf<Int, Rutina>()
    private val entrenos = mutableMapOf<Int, Entreno>()
    private val pesos = mutableListOf<Peso>()
    private var ultimoId = 0

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0).apply {
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r).apply { isDaemon = true } }
        createContext("/") { ex -> atender(ex) }
        start()
    }

    val url: String = "http://127.0.0.1:${http.address.port}/"

    private fun leerDatos(nombre: String): JsonElement =
        ServidorStandIn::class.java.getResourceAsStream("/$nombre")!!.reader().use { JsonParser.parseReader(it) }

    private fun nuevoId() = ++ultimoId

    private fun atender(ex: HttpExchange) {
        val (codigo, respuesta) = try {
            synchronized(this) { 200 to enrutar(ex) }
        } catch (e: HttpError) {
            e.code to mapOf("error" to e.message)
        } catch (e: Exception) {
            400 to mapOf("error" to (e.message ?: e.toString()))
        }
        val bytes = gson.toJson(respuesta).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(codigo, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun enrutar(ex: HttpExchange): Any? {
        val partes = ex.requestURI.path.trim('/').split('/')
        val query = parametros(ex.requestURI.rawQuery)
        val cuerpo = ex.requestBody.readBytes().decodeToString()
        val metodo = ex.requestMethod
        val ruta = "$metodo ${partes[0]}"
        when (ruta) {
            "POST interpreter" -> return overpass(parametros(cuerpo)["data"].orEmpty())
            "GET search" -> return nominatim(query)
            "POST auth" -> return autenticar(json(cuerpo).get("id_token").asString)
        }
        val yo = usuarioDe(ex.requestHeaders.getFirst("Authorization"))
        val id = partes.getOrNull(1)
        return when {
            ruta == "GET usuarios" -> perfil(yo)
            ruta == "PUT usuarios" -> actualizarPerfil(yo, json(cuerpo))
            ruta == "GET ejercicios" && id == null -> ejercicios.filter { e ->
                listOf("grupo" to "grupo_muscular", "dificultad" to "dificultad").all { (p, campo) ->
                    val valor = query[p]?.takeIf { it.isNotBlank() } ?: return@all true
                    e.get(campo)?.takeIf { !it.isJsonNull }?.asString.equals(valor, ignoreCase = true)
                }
            }
            ruta == "GET ejercicios" -> ejercicio(id!!.toInt()) ?: throw HttpError(404, "Ejercicio no encontrado")
            ruta == "GET rutinas" && id == null -> rutinas.values.filter { it.idUsuario == yo.id }.map(::rutinaJson)
            ruta == "POST rutinas" && id == null -> crearRutina(yo, json(cuerpo))
            ruta.endsWith(" rutinas") -> rutinaRuta(metodo, rutina(yo, id!!), partes.getOrNull(3), json(cuerpo))
            ruta == "POST entrenamientos" && id == null -> {
                val entreno = Entreno(nuevoId(), yo.id, json(cuerpo).get("id_rutina")?.takeIf { !it.isJsonNull }?.asInt)
                entrenos[entreno.id] = entreno
                mapOf("id_entrenamiento" to entreno.id)
            }
            ruta == "GET entrenamientos" -> entrenos.values.filter { it.idUsuario == yo.id }.map(::entrenoJson)
            ruta.endsWith(" entrenamientos") -> entrenoRuta(metodo, entreno(yo, id!!), partes.getOrNull(2), json(cuerpo))
            ruta == "GET peso" -> pesos.filter { it.idUsuario == yo.id }.sortedBy { it.fecha }
                .map { mapOf("fecha" to it.fecha, "peso_kg" to it.pesoKg) }
            ruta == "POST peso" -> {
                val body = json(cuerpo)
                val fecha = body.get("fecha")?.takeIf { !it.isJsonNull }?.asString ?: LocalDate.now().toString()
                pesos += Peso(yo.id, fecha, body.get("peso_kg").asDouble)
                mapOf("id_seguimiento" to nuevoId())
            }
            ruta == "GET estadisticas" -> estadisticas(yo)
            else -> throw HttpError(404, "Ruta desconocida: $ruta")
        }
    }

    // ── Autenticación ────────────────────────────────────────────────────────────────────

    /** Firebase ID tokens are unsigned JWTs here; the payload names the user. */
    private fun leerClaims(token: String): JsonObject? = runCatching {
        json(String(Base64.getUrlDecoder().decode(token.split('.')[1])))
    }.getOrNull()

    /** auth/registro and auth/login: find or create the user that the ID token names. */
    private fun autenticar(idToken: String): Any {
        val claims = leerClaims(idToken) ?: throw HttpError(401, "Token de Firebase no valido")
        val uid = claims.get("user_id")?.asString ?: throw HttpError(401, "Token sin usuario")
        val usuario = usuarios.getOrPut(uid) { Usuario(nuevoId(), uid, claims.get("email")?.asString.orEmpty()) }
        val token = UUID.randomUUID().toString()
        sesiones[token] = usuario
        return mapOf("token" to token, "proveedor" to "firebase", "usuario" to perfil(usuario))
    }

    /** A session token from auth/login, or a Firebase ID token of a user this server knows. */
    private fun usuarioDe(cabecera: String?): Usuario {
        val token = cabecera?.removePrefix("Bearer ")?.trim().orEmpty()
        return sesiones[token]
            ?: leerClaims(token)?.get("user_id")?.asString?.let { usuarios[it] }
            ?: throw HttpError(401, "Sesion no valida")
    }

    private fun perfil(u: Usuario) = mapOf(
        "id_usuario" to u.id.toString(), "nombre" to u.nombre, "email" to u.email, "genero" to u.genero,
        "altura" to u.altura, "peso_actual" to u.pesoActual, "nivel_experiencia" to u.nivel,
    )

    private fun actualizarPerfil(u: Usuario, body: JsonObject): Any {
        body.texto("nombre")?.let { u.nombre = it }
        body.texto("genero")?.let { u.genero = it }
        body.get("altura")?.takeIf { !it.isJsonNull }?.let { u.altura = it.asDouble.toInt() }
        body.get("peso_actual")?.takeIf { !it.isJsonNull }?.let { u.pesoActual = it.asDouble }
        body.texto("nivel_experiencia")?.let { u.nivel = it }
        return mapOf("mensaje" to "Perfil actualizado")
    }

    // ── Rutinas ──────────────────────────────────────────────────────────────────────────

    private fun ejercicio(id: Int) = ejercicios.firstOrNull { it.get("id_ejercicio").asInt == id }

    private fun rutina(yo: Usuario, id: String): Rutina =
        rutinas[id.toIntOrNull()]?.takeIf { it.idUsuario == yo.id } ?: throw HttpError(404, "Rutina no encontrada")

    private fun crearRutina(yo: Usuario, body: JsonObject): Any {
        val nombre = body.texto("nombre_rutina")?.trim().orEmpty()
        if (nombre.isEmpty()) throw HttpError(400, "Falta nombre_rutina")
        val rutina = Rutina(nuevoId(), yo.id, nombre, body.texto("descripcion"), body.get("publica")?.asBoolean == true)
        rutinas[rutina.id] = rutina
        return rutinaJson(rutina)
    }

    private fun rutinaRuta(metodo: String, rutina: Rutina, idRe: String?, body: JsonObject): Any? = when {
        metodo == "GET" -> rutinaJson(rutina)
        metodo == "DELETE" && idRe == null -> {
            rutinas.remove(rutina.id)
            mapOf("mensaje" to "Rutina borrada")
        }
        metodo == "POST" -> {
            val idEjercicio = body.get("id_ejercicio").asInt
            if (ejercicio(idEjercicio) == null) throw HttpError(400, "Ejercicio $idEjercicio desconocido")
            val re = RutinaEjercicio(
                nuevoId(), idEjercicio, body.get("dia_semana")?.asInt ?: 1, rutina.ejercicios.size + 1,
                body.get("series")?.asInt ?: 3, body.get("repeticiones")?.asInt ?: 8,
                body.get("descanso_segundos")?.asInt ?: 60, body.numero("peso_kg"), body.get("series_plan"),
            )
            rutina.ejercicios += re
            ejercicioJson(re)
        }
        else -> {
            val re = rutina.ejercicios.firstOrNull { it.id.toString() == idRe } ?: throw HttpError(404, "Ejercicio de rutina no encontrado")
            if (metodo == "DELETE") {
                rutina.ejercicios.remove(re)
                mapOf("mensaje" to "Ejercicio quitado")
            } else {
                body.get("series")?.let { re.series = it.asInt }
                body.get("repeticiones")?.let { re.repeticiones = it.asInt }
                body.get("descanso_segundos")?.let { re.descanso = it.asInt }
                if (body.has("peso_kg")) re.pesoKg = body.numero("peso_kg")
                if (body.has("series_plan")) re.plan = body.get("series_plan")
                ejercicioJson(re)
            }
        }
    }

    private fun rutinaJson(r: Rutina) = mapOf(
        "id_rutina" to r.id.toString(), "id_usuario" to r.idUsuario.toString(), "nombre_rutina" to r.nombre,
        "descripcion" to r.descripcion, "activa" to r.activa, "fecha_creacion" to r.fechaCreacion,
        "ejercicios" to r.ejercicios.map(::ejercicioJson),
    )

    private fun ejercicioJson(re: RutinaEjercicio): Map<String, Any?> {
        val catalogo = ejercicio(re.idEjercicio)
        return mapOf(
            "id_rutina_ejercicio" to re.id.toString(), "id_ejercicio" to re.idEjercicio, "dia_semana" to re.diaSemana,
            "orden" to re.orden, "series" to re.series, "repeticiones" to re.repeticiones,
            "descanso_segundos" to re.descanso, "peso_kg" to re.pesoKg, "series_plan" to re.plan?.takeIf { !it.isJsonNull },
            "nombre" to catalogo?.get("nombre")?.asString, "grupo_muscular" to catalogo?.get("grupo_muscular")?.asString,
            "video_url" to catalogo?.get("video_url")?.asString,
        )
    }

    // ── Entrenamientos y progreso ────────────────────────────────────────────────────────

    private fun entreno(yo: Usuario, id: String): Entreno =
        entrenos[id.toIntOrNull()]?.takeIf { it.idUsuario == yo.id } ?: throw HttpError(404, "Entrenamiento no encontrado")

    private fun entrenoRuta(metodo: String, entreno: Entreno, accion: String?, body: JsonObject): Any = when {
        metodo == "POST" && accion == "registros" -> {
            entreno.series += Serie(body.get("id_ejercicio").asInt, body.get("repeticiones").asInt, body.numero("peso_kg"))
            mapOf("id_registro" to nuevoId())
        }
        metodo == "PUT" && accion == "finalizar" -> {
            entreno.fin = LocalDateTime.now().toString()
            entreno.notas = body.texto("notas")
            mapOf("mensaje" to "Entrenamiento finalizado")
        }
        else -> throw HttpError(404, "Ruta desconocida")
    }

    private fun entrenoJson(e: Entreno) = mapOf(
        "id_entrenamiento" to e.id, "id_usuario" to e.idUsuario, "id_rutina" to e.idRutina, "fecha_inicio" to e.inicio,
        "fecha_fin" to e.fin, "notas" to e.notas, "nombre_rutina" to e.idRutina?.let { rutinas[it]?.nombre },
    )

    /** Finished trainings, their recorded sets, and the mean weight of the sets that carry one. */
    private fun estadisticas(yo: Usuario): Any {
        val terminados = entrenos.values.filter { it.idUsuario == yo.id && it.fin != null }
        val series = terminados.flatMap { it.series }
        val conPeso = series.mapNotNull { it.pesoKg?.takeIf { kg -> kg > 0.0 } }
        return mapOf(
            "total_entrenamientos" to terminados.size, "total_series" to series.size,
            "peso_medio_levantado_kg" to conPeso.takeIf { it.isNotEmpty() }?.average(),
        )
    }

    // ── Overpass y Nominatim ─────────────────────────────────────────────────────────────

    private fun posicion(e: JsonObject): Pair<Double, Double> {
        val p = e.getAsJsonObject("center") ?: e
        return p.get("lat").asDouble to p.get("lon").asDouble
    }

    /**
     * Unlike Overpass, which runs its whole query language, this reads only the
     * nwr["k"="v"](around:R,LAT,LON) statements and ignores everything else in the query, such as
     * its output statement. Each match comes back exactly as stored in gimnasios.json, and an
     * element found by more than one filter is listed once.
     */
    private fun overpass(consulta: String): Any {
        val filtro = Regex("""nwr\["([^"]+)"="([^"]+)"]\(around:([\d.]+),(-?[\d.]+),(-?[\d.]+)\)""")
        val elementos = filtro.findAll(consulta).flatMap { m ->
            val (clave, valor, radio, lat, lon) = m.destructured
            lugares.filter { e ->
                val (la, lo) = posicion(e)
                e.getAsJsonObject("tags").get(clave)?.asString == valor &&
                    distanciaMetros(lat.toDouble(), lon.toDouble(), la, lo) <= radio.toDouble()
            }
        }.distinct().toList()
        return mapOf("elements" to elementos)
    }

    /**
     * Unlike Nominatim's search, a place matches when any single word of q occurs inside any of
     * its tag values, and only places with a name tag count. The viewbox restricts results only
     * when bounded=1; otherwise it is ignored, not used to rank results, and the format parameter
     * is ignored too.
     */
    private fun nominatim(q: Map<String, String>): Any {
        val palabras = q["q"].orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
        val caja = q["viewbox"]?.split(',')?.map { it.toDouble() }
        val acotada = q["bounded"] == "1" && caja != null
        return lugares.filter { e ->
            val tags = e.getAsJsonObject("tags")
            val (lat, lon) = posicion(e)
            val texto = tags.entrySet().joinToString(" ") { it.value.asString }.lowercase()
            tags.has("name") && palabras.any { it in texto } && (!acotada ||
                lon in minOf(caja!![0], caja[2])..maxOf(caja[0], caja[2]) && lat in minOf(caja[1], caja[3])..maxOf(caja[1], caja[3]))
        }.take(q["limit"]?.toIntOrNull() ?: 10).map { e ->
            val tags = e.getAsJsonObject("tags")
            // The class here is only ever leisure or amenity, chosen by which tag exists, whereas
            // Nominatim reports the element's main tag whatever its key.
            val clase = if (tags.has("leisure")) "leisure" else "amenity"
            val (lat, lon) = posicion(e)
            mapOf(
                "place_id" to e.get("id").asLong, "lat" to lat.toString(), "lon" to lon.toString(),
                "display_name" to listOfNotNull(tags.get("name").asString, tags.get("addr:city")?.asString).joinToString(", "),
                "class" to clase, "type" to tags.get(clase).asString,
            )
        }
    }

    private fun distanciaMetros(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 6_371_000.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    // ── Utilidades ───────────────────────────────────────────────────────────────────────

    private fun json(texto: String): JsonObject =
        if (texto.isBlank()) JsonObject() else JsonParser.parseString(texto).asJsonObject

    private fun JsonObject.texto(campo: String) = get(campo)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.numero(campo: String) = get(campo)?.takeIf { !it.isJsonNull }?.asDouble

    private fun parametros(texto: String?): Map<String, String> =
        texto.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
}

package com.ixvario.app

import com.ixvario.app.entities.gimnasio.api.GimnasiosRepository
import com.ixvario.app.entities.gimnasio.model.GimnasioCercano
import com.ixvario.app.entities.gimnasio.model.OrigenBusquedaGimnasios
import com.ixvario.app.entities.gimnasio.model.UbicacionUsuario
import com.ixvario.app.features.mapas.model.MapasUiState
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import java.util.Locale

/**
 * Reglas bajo Mapas: qué elementos de Overpass y sitios de Nominatim valen, con qué nombre y en qué
 * radio (respuestas de un MockWebServer), el filtro y el tope de MapasUiState y formatearDistancia.
 * Sin Robolectric: OverpassClient y NominatimClient leen su URL una sola vez por cargador de clases,
 * y el de esta clase no es el del sandbox de las pruebas de pantalla, que siguen con el stand-in.
 * Ninguna respuesta aquí es un error: una excepción que cruza corrutinas fuera del sandbox carga
 * android.os.Build, que falla y deja rotas las pruebas de Robolectric que vengan después.
 */
class ReglasMapasTest {
    companion object {
        private val servidor = MockWebServer()
        private val previas = listOf("overpass", "nominatim").associateWith { System.getProperty("ixvario.$it.url") }

        @BeforeClass @JvmStatic
        fun apuntarAlServidor() {
            previas.keys.forEach { System.setProperty("ixvario.$it.url", servidor.url("/").toString()) }
        }

        @AfterClass @JvmStatic
        fun restaurar() {
            previas.forEach { (k, v) -> if (v == null) System.clearProperty("ixvario.$k.url") else System.setProperty("ixvario.$k.url", v) }
            servidor.shutdown()
        }
    }

    private val repo = GimnasiosRepository()

    /** Busca en 5 km alrededor de (40, -3) con las respuestas dadas, en orden. */
    private fun buscar(vararg respuestas: MockResponse) = runBlocking {
        respuestas.forEach(servidor::enqueue)
        repo.buscarCercanos(UbicacionUsuario(40.0, -3.0), 5_000).let { r -> r.origen to r.gimnasios.map { it.nombre to it.distanciaMetros } }
    }

    private fun json(cuerpo: String) = MockResponse().setBody(cuerpo)

    /** Un nodo de Overpass [dLat] grados al norte del usuario. */
    private fun nodo(id: Int, dLat: Double, tags: String) = """{"type":"node","id":$id,"lat":${40 + dLat},"lon":-3.0,"tags":{$tags}}"""

    @Test
    fun overpassGuardaLugaresDeEntrenoConSitioYNombreDentroDelRadioDelMasCercanoAlMasLejano() {
        val elementos = listOf(
            nodo(1, 0.004, """"name":"Norte","leisure":"fitness_centre""""),
            nodo(2, 0.004, """"name":"Norte","amenity":"gym""""),
            """{"type":"way","id":3,"center":{"lat":40.001,"lon":-3.0},"tags":{"name":"Centro","amenity":"gym"}}""",
            """{"type":"way","id":4,"tags":{"name":"Sin centro","amenity":"gym"}}""",
            """{"type":"node","id":5,"lat":40.001,"lon":-3.0}""",
            nodo(6, 0.002, """"name":"Polideportivo","leisure":"sports_centre","sport":"fitness""""),
            nodo(7, 0.002, """"name":"Pabellon","leisure":"sports_centre""""),
            nodo(8, 0.002, """"name":"Cafeteria","amenity":"cafe""""),
            // Los nombres genéricos o en blanco ceden al siguiente; si todos lo son, el lugar no sale.
            nodo(9, 0.003, """"name":"Gym","name:es":" ","brand":"FitLife","amenity":"fitness_centre""""),
            nodo(10, 0.003, """"name":"Fitness Center","operator":"Gimnasio","amenity":"gym""""),
            nodo(11, 0.05, """"name":"Lejos","amenity":"gym""""),
        )
        assertEquals(
            OrigenBusquedaGimnasios.OPENSTREETMAP to listOf("Centro" to 111, "Polideportivo" to 222, "FitLife" to 333, "Norte" to 444),
            buscar(json("""{"elements":[${elementos.joinToString()}]}""")),
        )
    }

    @Test
    fun unAvisoDeOverpassPasaANominatimQueSoloGuardaGimnasiosConSitioDentroDelRadio() {
        val sitios = """[
            {"place_id":1,"lat":"40.002","lon":"-3.0","display_name":"Gym Sol, Madrid","class":"leisure","type":"fitness_centre"},
            {"place_id":2,"lat":"40.001","lon":"-3.0","display_name":"Cafe Luna, Madrid","class":"amenity","type":"cafe"},
            {"place_id":3,"lat":"40.04","lon":"-3.04","display_name":"Fitness Esquina, Madrid","class":"leisure","type":"fitness_centre"},
            {"place_id":4,"display_name":"Gimnasio sin sitio","class":"leisure","type":"fitness_centre"}]"""
        val conAviso = """{"remark":"runtime error: timed out","elements":[${nodo(1, 0.001, """"name":"A medias","amenity":"gym"""")}]}"""
        assertEquals(OrigenBusquedaGimnasios.NOMINATIM to listOf("Gym Sol" to 222), buscar(json(conAviso), json(sitios)))
    }

    @Test
    fun laBusquedaFiltraPorNombreSinMayusculasYLaListaNoPasaDeTreinta() {
        val gimnasios = (1..70).map { GimnasioCercano("$it", if (it % 2 == 0) "Gym $it" else "Club $it", 0.0, 0.0, it) }
        fun filtrados(busqueda: String) = MapasUiState(gimnasios = gimnasios, busqueda = busqueda).gimnasiosFiltrados.map { it.id }
        assertEquals((1..30).map { "$it" }, filtrados(" "))
        assertEquals((2..60 step 2).map { "$it" }, filtrados("gYM"))
        assertEquals(listOf("1", "11", "13", "15", "17", "19"), filtrados("CLUB 1"))
    }

    @Test
    fun distanciaEnMetrosHastaMilYDespuesEnKilometrosConUnDecimalDelIdioma() {
        val previo = Locale.getDefault()
        try {
            Locale.setDefault(Locale.US)
            assertEquals(listOf("0 m", "999 m", "1.0 km", "1.5 km", "12.3 km"), listOf(0, 999, 1_000, 1_549, 12_345).map(repo::formatearDistancia))
            Locale.setDefault(Locale.forLanguageTag("es-ES"))
            assertEquals("1,5 km", repo.formatearDistancia(1_549))
        } finally {
            Locale.setDefault(previo)
        }
    }
}

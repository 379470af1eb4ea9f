/*
 * Builds three Compose panels for a home area: a profile summary with a photo dialog, a friend
 * search over a fixed list of names, and a chat view with a message box. Each panel keeps its own
 * UI state in remembered mutableStateOf values. Editing that state recomposes the panel, which
 * recomputes derived values such as the search results or whether the send button is enabled. Both
 * text fields are IxvaRioCampo with a filter from ValidacionEntrada. The profile panel hands photo
 * changes and sign-out to callbacks from the caller.
 */
package com.ixvario.app.widgets.home_paneles.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixvario.app.shared.lib.ValidacionEntrada
import com.ixvario.app.shared.ui.theme.IxvaRioCampo
import com.ixvario.app.shared.ui.theme.IxvaRioCard

/**
 * Lays out the profile card, three titled cards and a sign-out button in a LazyColumn, and shows a
 * confirmation dialog before any photo change; a null pesoKg or alturaCm simply omits that line.
 */
@Composable
fun HomePanelPerfil(
    nombre: String,
    genero: String,
    pesoKg: Double?,
    alturaCm: Int?,
    nivel: String,
    fotoPersonalizada: Boolean,
    onCambiarFoto: () -> Unit,
    onCerrarSesion: () -> Unit,
) {
    // Known levels get fixed labels, and any other value has only its first character uppercased,
    // so "avanzado" becomes "Avanzado" and an empty string stays empty.
    val nivelPerfil = when (nivel.lowercase()) {
        "principiante" -> "Principiante"
        "intermedio" -> "Intermedio"
        "elite" -> "Elite"
        else -> nivel.replaceFirstChar { it.uppercase() }
    }
    // Any unrecognised gender maps to an empty string, which the card checks so that no gender
    // line is drawn.
    val generoTexto = when (genero.lowercase()) {
        "hombre" -> "Hombre"
        "mujer" -> "Mujer"
        "otro" -> "Otro"
        else -> ""
    }
    // Dialog visibility lives in plain remember, so it persists across recompositions but is reset
    // if the composable leaves the composition or the activity is recreated.
    var mostrarDialogoFoto by remember { mutableStateOf(false) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            IxvaRioCard(Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.Person, null, tint = MaterialTheme.colorScheme.primary)
                    Spacer(modifier = Modifier.width(12.dp))
                    // weight(1f) gives the text column all width the icon and button leave,
                    // keeping the photo button pinned to the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = nombre, style = MaterialTheme.typography.titleMedium)
                        if (generoTexto.isNotEmpty()) {
                            Text(text = generoTexto)
                        }
                        // The Double is printed with its default toString, so 72.5 shows as "72.5
                        // kg" and 70.0 as "70.0 kg".
                        pesoKg?.let { Text(text = "$it kg") }
                        alturaCm?.let { Text(text = "$it cm") }
                        Text(text = nivelPerfil)
                    }
                    // This only opens the dialog; onCambiarFoto is called solely from the dialog's
                    // confirm button.
                    TextButton(onClick = { mostrarDialogoFoto = true }) {
                        Text(text = if (fotoPersonalizada) "Cambiar foto" else "Agregar foto")
                    }
                }
            }
        }
        item {
            IxvaRioCard(Modifier.fillMaxWidth()) {
                Text(text = "Tu base (TMB)", modifier = Modifier.padding(16.dp))
            }
        }
        item {
            IxvaRioCard(Modifier.fillMaxWidth()) {
                Text(text = "Tu gasto diario (TDEE)", modifier = Modifier.padding(16.dp))
            }
        }
        item {
            IxvaRioCard(Modifier.fillMaxWidth()) {
                Text(text = "Como interpretar", modifier = Modifier.padding(16.dp))
            }
        }
        item {
            OutlinedButton(onClick = onCerrarSesion, modifier = Modifier.fillMaxWidth()) {
                Text(text = "Cerrar sesion")
            }
        }
    }

    // Tapping outside, pressing back or choosing Cancelar all just hide the dialog; only Cambiar
    // calls onCambiarFoto, and it does so before hiding it.
    if (mostrarDialogoFoto) {
        // Remembering the lambda keeps one instance across recompositions, and it writes through
        // the same state delegate as the other buttons.
        val llamarCerrarDialogoFoto = remember { { mostrarDialogoFoto = false } }
        AlertDialog(
            onDismissRequest = llamarCerrarDialogoFoto,
            confirmButton = {
                TextButton(
                    onClick = {
                        onCambiarFoto()
                        mostrarDialogoFoto = false
                    },
                ) {
                    Text(text = "Cambiar")
                }
            },
            dismissButton = {
                TextButton(onClick = { mostrarDialogoFoto = false }) {
                    Text(text = "Cancelar")
                }
            },
            title = { Text(text = "Foto de perfil") },
            text = { Text(text = "Quieres cambiar tu foto de perfil?") },
        )
    }
}

/**
 * Shows a search field over a hard-coded list of names and lists every name that matches the
 * current query.
 */
@Composable
fun HomePanelBuscar() {
    var busqueda by remember { mutableStateOf("") }
    val amigos = listOf("Ana Ruiz", "Carlos Lopez", "Maria Gomez", "Jorge Diaz", "Lucia Martin")
    // Runs on every recomposition as a case-insensitive substring test; an empty query matches
    // every name, and "ma" keeps "Maria Gomez" and "Lucia Martin".
    val resultados = amigos.filter { it.contains(busqueda, ignoreCase = true) }
    val actualizarBusqueda = remember { { texto: String -> busqueda = texto } }
    val agregarAmigo: () -> Unit = {}

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The field receives ValidacionEntrada.filtrarBusqueda as its input filter, while
        // onValueChange stores whatever text the field reports.
        IxvaRioCampo(
            value = busqueda,
            onValueChange = actualizarBusqueda,
            etiqueta = "Buscar amigos",
            modifier = Modifier.fillMaxWidth(),
            iconoInicio = { Icon(Icons.Filled.Search, null) },
            filtrarEntradaSegura = ValidacionEntrada::filtrarBusqueda,
        )
        // Results are composed eagerly inside a plain Column, so every match is built at once and
        // nothing scrolls.
        resultados.forEach { nombre ->
            IxvaRioCard(Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Icon(Icons.Filled.Person, null, tint = MaterialTheme.colorScheme.primary)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text = nombre)
                    }
                    TextButton(onClick = agregarAmigo) { Text(text = "Agregar") }
                }
            }
        }
    }
}

/**
 * Shows a fixed scrolling list of chat lines above a message field and a row of send and share
 * buttons.
 */
@Composable
fun HomePanelChat() {
    var mensaje by remember { mutableStateOf("") }
    // The list is created once and kept across recompositions, so typing in the field does not
    // rebuild it.
    val chats = remember {
        listOf(
            "Ana: Te paso rutina de piernas?",
            "Carlos: Buen entreno hoy",
            "Maria: Rutina push 4 dias",
        )
    }
    val actualizarMensaje = remember { { texto: String -> mensaje = texto } }
    // Sending only clears the input; the chats list is never modified.
    val enviarMensaje = remember { { mensaje = "" } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) lets the list take the height left after the spacers, field and buttons,
        // which keeps the input area at the bottom.
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(chats) { chat ->
                IxvaRioCard(Modifier.fillMaxWidth()) {
                    Text(text = chat, modifier = Modifier.padding(12.dp))
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Free text passes through ValidacionEntrada.filtrarTextoLibre, wrapped in a lambda rather
        // than a function reference.
        IxvaRioCampo(
            value = mensaje,
            onValueChange = actualizarMensaje,
            etiqueta = "Escribe un mensaje",
            modifier = Modifier.fillMaxWidth(),
            filtrarEntradaSegura = { ValidacionEntrada.filtrarTextoLibre(it) },
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // The button is enabled only while the message has a non-whitespace character, so "
            // " keeps it disabled and clearing the field disables it again.
            Button(onClick = enviarMensaje, modifier = Modifier.weight(1f), enabled = mensaje.isNotBlank()) {
                Text(text = "Enviar")
            }
            OutlinedButton(onClick = {}) { Text(text = "Compartir") }
        }
    }
}

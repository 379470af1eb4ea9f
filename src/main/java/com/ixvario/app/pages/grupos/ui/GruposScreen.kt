/*
 * Builds the Compose UI for the groups section: a top bar with search, chat and preferences
 * actions, a tab row, and the content of the selected tab. GruposSeccion keeps the selected tab as
 * saveable state and passes it to TabsGrupos, which reports taps back through a callback. A when
 * branch then chooses which content composable to draw. The in-progress and challenges tabs feed
 * fixed title/subtitle pairs into ListaSimpleGrupos. The clubs tab builds a lazy list of a create
 * row, a local events block and one TarjetaClub per ClubDemo, all from literals inside the
 * composables.
 */
package com.ixvario.app.pages.grupos.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ixvario.app.shared.ui.theme.IxvaRioBotonPrimario
import com.ixvario.app.shared.ui.theme.acentoInteractivo
import com.ixvario.app.shared.ui.theme.bordePlano
import com.ixvario.app.shared.ui.theme.botonPrimarioFondo
import com.ixvario.app.shared.ui.theme.navyDeep
import com.ixvario.app.shared.ui.theme.resaltadoPlano
import com.ixvario.app.shared.ui.theme.superficiePlana
import com.ixvario.app.shared.ui.theme.textoClaro
import com.ixvario.app.shared.ui.theme.textoSuave

/**
 * Top bar whose actions are supplied by the caller; onAjustes defaults to an empty lambda, so
 * callers that have no preferences screen can leave it out.
 */
@Composable
fun CabeceraGrupos(
    onBuscar: () -> Unit,
    onChat: () -> Unit,
    onAjustes: () -> Unit = {}
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = navyDeep,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            IconButton(onClick = onBuscar) {
                Icon(
                    Icons.Filled.Search,
                    contentDescription = "Buscar",
                    tint = textoClaro,
                    modifier = Modifier.size(24.dp)
                )
            }
            // Weight 1f makes the title take all the width left over by the icon buttons, and
            // TextAlign.Center centres it within that leftover space rather than across the whole
            // bar, since one button sits on the left and two on the right.
            Text(
                text = "Grupos",
                color = textoClaro,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
            IconButton(onClick = onChat) {
                Icon(
                    Icons.AutoMirrored.Filled.Chat,
                    contentDescription = "Chat",
                    tint = textoClaro,
                    modifier = Modifier.size(22.dp)
                )
            }
            // The Box stacks the indicator dot over the preferences button; the button is drawn
            // first, so the dot paints on top of it.
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = onAjustes) {
                    Icon(Icons.Filled.Tune, "Preferencias", tint = textoClaro, modifier = Modifier.size(22.dp))
                }
                // An 8dp square clipped with a 4dp corner radius becomes a circle. It is aligned
                // TopEnd and padded 10dp from the top and end, which pulls it inward from the box
                // corner so it lands near the icon's corner.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 10.dp, end = 10.dp)
                        .size(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFFE57373))
                )
            }
        }
    }
}

/**
 * Owns the only mutable state in this screen, the selected tab, and re-composes the tab row and
 * content when it changes.
 */
@Composable
fun GruposSeccion() {
    // The entry's name is stored as a String, so rememberSaveable can keep it across configuration
    // changes and saved-state restoration without a custom Saver; the first tab shown is EN_CURSO.
    var tab by rememberSaveable { mutableStateOf(TabGrupos.EN_CURSO.name) }
    // Maps the saved name back to an entry on every recomposition; first throws
    // NoSuchElementException if the stored name matches no entry.
    val tabActiva = TabGrupos.entries.first { it.name == tab }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A tap writes the tapped entry's name into tab, which triggers recomposition with the new
        // tabActiva, so the row's highlight and the content below change together.
        TabsGrupos(
            seleccionada = tabActiva,
            onSeleccionar = { tab = it.name }
        )
        // Each entry draws its own content composable in place of the previous one, so list scroll
        // positions are not kept when switching tabs.
        when (tabActiva) {
            TabGrupos.EN_CURSO -> ContenidoEnCurso()
            TabGrupos.RETOS -> ContenidoRetos()
            TabGrupos.CLUBES -> ContenidoClubes()
        }
    }
}

/**
 * Stateless tab row: it only draws the selection it is given and reports taps through
 * onSeleccionar, leaving the state with the caller.
 */
@Composable
private fun TabsGrupos(
    seleccionada: TabGrupos,
    onSeleccionar: (TabGrupos) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(navyDeep)
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // Tabs are laid out in declaration order of TabGrupos.entries, so reordering the enum
        // reorders the row.
        TabGrupos.entries.forEach { tab ->
            val activa = tab == seleccionada
            // Weight 1f gives every tab an equal share of the width. Clickable is applied before
            // the vertical padding, so the padded area is part of the tap target.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onSeleccionar(tab) }
                    .padding(vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The active tab uses the light colour in bold. Inactive tabs use the soft colour
                // at 65% alpha in normal weight.
                Text(
                    text = tab.titulo,
                    color = if (activa) textoClaro else textoSuave.copy(alpha = 0.65f),
                    fontWeight = if (activa) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.height(8.dp))
                // The 2dp underline is always laid out and only turns transparent when inactive,
                // so every tab keeps the same height and the row does not shift on selection. It
                // spans 85% of the tab's width.
                Box(
                    modifier = Modifier
                        .height(2.dp)
                        .fillMaxWidth(0.85f)
                        .clip(RoundedCornerShape(1.dp))
                        .background(if (activa) acentoInteractivo else Color.Transparent)
                )
            }
        }
    }
}

// --- Pestaña: Clubes ---

@Composable
private fun ContenidoClubes() {
    // Three sample clubs. Only the first passes the fifth argument (true) positionally. The other
    // two name colorBanner and leave that argument to its default, so only the first shows the
    // verified badge.
    val clubes = listOf(
        ClubDemo(
            "The IxvaRio Club",
            "Madrid, Comunidad de Madrid",
            "1,2 M de miembros",
            "Comunidad oficial",
            true,
            Color(0xFF1A3A5C)
        ),
        ClubDemo(
            "Halterofilia Madrid",
            "Madrid, Espana",
            "3.420 miembros",
            "Fuerza y tecnica",
            colorBanner = Color(0xFF152238)
        ),
        ClubDemo(
            "Runners IxvaRio",
            "Barcelona, Espana",
            "12,8 mil miembros",
            "Running y resistencia",
            colorBanner = Color(0xFF0F2840)
        )
    )
    // Zero spacing means the cards sit directly against each other and against the sections above;
    // spacing comes only from each child's own padding.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        // Order in the list is the create row, then the events block, then one card per club, then
        // an 8dp spacer at the bottom.
        item { FilaCrearClub() }
        item { SeccionEventosLocales() }
        // No key is given, so items are identified by position in clubes.
        items(clubes) { club -> TarjetaClub(club) }
        item { Spacer(Modifier.height(8.dp)) }
    }
}

@Composable
private fun FilaCrearClub() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Weight 1f with 12dp end padding lets the text wrap in the space left by the button while
        // keeping a gap before it.
        Text(
            "Crea tu propio club de IxvaRio",
            color = textoClaro,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier
                .weight(1f)
                .padding(end = 12.dp)
        )
        // Fixed 40dp height with a 1dp accent outline and 4dp corners.
        OutlinedButton(
            onClick = { },
            shape = RoundedCornerShape(4.dp),
            border = BorderStroke(1.dp, acentoInteractivo),
            modifier = Modifier.height(40.dp)
        ) {
            Text("CREAR", fontWeight = FontWeight.Bold, color = textoClaro)
        }
    }
}

@Composable
private fun SeccionEventosLocales() {
    // The 20dp bottom padding is the gap between this block and the first club card, since the
    // list itself adds no spacing.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Explora los eventos locales",
            color = textoClaro,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        Spacer(Modifier.height(10.dp))
        Text(
            "Entrena con otros en tu zona. Busca quedadas, competiciones y sesiones abiertas cerca de ti.",
            color = textoSuave,
            lineHeight = MaterialTheme.typography.bodyMedium.lineHeight,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(16.dp))
        // Shared primary button from the theme package, given only its label and a click handler.
        IxvaRioBotonPrimario("Encuentra tu equipo", onClick = { })
    }
}

/**
 * The caller's modifier goes first in the chain, so anything it adds is applied outside the card's
 * own clip, background and border.
 */
@Composable
private fun TarjetaClub(club: ClubDemo, modifier: Modifier = Modifier) {
    val forma = RoundedCornerShape(4.dp)
    // Modifier order matters here: clip comes before background so the surface colour is rounded,
    // the border is drawn with the same 4dp shape, and clickable comes last so its ripple stays
    // inside the clipped corners.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(forma)
            .background(superficiePlana)
            .border(1.dp, bordePlano, forma)
            .clickable { }
    ) {
        // Imagen / franja principal (placeholder con degradado e icono)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            club.colorBanner,
                            club.colorBanner.copy(alpha = 0.7f)
                        )
                    )
                ),
            contentAlignment = Alignment.Center
        ) {
            // Decorative icon at 35% alpha with no content description, so accessibility services
            // skip it.
            Icon(
                Icons.Filled.Groups,
                contentDescription = null,
                tint = textoClaro.copy(alpha = 0.35f),
                modifier = Modifier.size(56.dp)
            )
        }
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // 40dp avatar square with 4dp corners, filled with the highlight colour and
                // outlined like the card.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(resaltadoPlano)
                        .border(1.dp, bordePlano, RoundedCornerShape(4.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.Groups,
                        contentDescription = null,
                        tint = acentoInteractivo,
                        modifier = Modifier.size(22.dp)
                    )
                }
                Spacer(Modifier.width(12.dp))
                // Weight 1f gives the text column all the width after the 40dp avatar and 12dp
                // spacer, so long names and locations ellipsize instead of overflowing.
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = club.nombre,
                            color = textoClaro,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The badge is only added when verificado is true; otherwise the name
                        // stands alone with no reserved space.
                        if (club.verificado) {
                            Spacer(Modifier.width(4.dp))
                            Icon(
                                Icons.Filled.Verified,
                                contentDescription = "Verificado",
                                tint = acentoInteractivo,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    }
                    Text(
                        text = club.ubicacion,
                        color = textoSuave,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = club.miembros,
                        color = textoSuave,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // 14dp gap between the club details and the join button.
            Spacer(Modifier.height(14.dp))
            // Clickable is applied before the 12dp vertical padding, so the whole button area,
            // padding included, responds to taps.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(botonPrimarioFondo)
                    .clickable { }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text("Unirse", color = textoClaro, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

/**
 * Fixed in-progress entries as title to subtitle pairs, shown through the shared list.
 */
@Composable
private fun ContenidoEnCurso() {
    ListaSimpleGrupos(
        tituloVacio = "No tienes retos en curso",
        items = listOf(
            "Reto de 100 km de marzo" to "Te quedan 42 km · 8 dias",
            "Consistencia semanal" to "4 de 5 entrenos completados",
            "Subida al Teide (grupo)" to "Inscripcion abierta hasta el viernes"
        )
    )
}

/**
 * Fixed challenge entries, shown with the same list layout as the in-progress tab.
 */
@Composable
private fun ContenidoRetos() {
    ListaSimpleGrupos(
        tituloVacio = "No hay retos disponibles",
        items = listOf(
            "Febrero: 20 entrenos" to "1.240 participantes",
            "Maraton de sentadillas" to "Empieza el lunes",
            "30 dias de actividad" to "Reto global IxvaRio"
        )
    )
}

/**
 * Shared list for the text-only tabs: each Pair gives a bold title and a soft subtitle, with 8dp
 * between rows and 16dp/12dp outer padding.
 */
@Composable
private fun ListaSimpleGrupos(tituloVacio: String, items: List<Pair<String, String>>) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // An empty list shows tituloVacio as a single item, so the tab never renders blank.
        if (items.isEmpty()) {
            item { Text(tituloVacio, color = textoSuave) }
        } else {
            // Each Pair is destructured into titulo and subtitulo. Rows have no key and are
            // tracked by position.
            items(items) { (titulo, subtitulo) ->
                Column {
                    Text(titulo, color = textoClaro, fontWeight = FontWeight.Bold)
                    Text(subtitulo, color = textoSuave)
                }
            }
        }
    }
}

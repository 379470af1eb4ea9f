/*
 * Shows nearby gyms on an osmdroid map with a search field, a status panel and a collapsible list
 * drawn over it. MapasSeccion checks the location permission, reads the view model's state and
 * passes its location, filtered gyms and selection down to the map and the list. MapaGimnasios
 * keeps the MapView in a remembered reference that the AndroidView factory fills in. It rebuilds
 * every marker on each update and places a floating card over the selected gym by turning its
 * coordinates into screen pixels after the camera moves. Marker taps and list rows both report the
 * selection back to the view model. Opening a gym tries the Google Maps app first and falls back
 * to a web search.
 */
package com.ixvario.app.pages.mapas.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import com.ixvario.app.R
import com.ixvario.app.entities.gimnasio.api.GimnasiosRepository
import com.ixvario.app.entities.gimnasio.model.GimnasioCercano
import com.ixvario.app.entities.gimnasio.model.UbicacionUsuario
import com.ixvario.app.features.mapas.model.MapasViewModel
import com.ixvario.app.widgets.mapas.ui.MapMarcadores
import com.ixvario.app.widgets.mapas.ui.MapasColores
import com.ixvario.app.widgets.mapas.ui.MapasCampoBusqueda
import com.ixvario.app.widgets.mapas.ui.MapasBotonAccion
import com.ixvario.app.widgets.mapas.ui.MapasFilaCarga
import com.ixvario.app.widgets.mapas.ui.MapasPanel
import com.ixvario.app.widgets.mapas.ui.MapasTituloSeccion
import kotlinx.coroutines.delay
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

@Composable
fun MapasSeccion(
    fotoPersonalizada: Boolean = false
) {
    val context = LocalContext.current
    // The factory is built from the current context, and viewModel() keeps one instance per owner,
    // so the state survives recomposition.
    val vm: MapasViewModel = viewModel(factory = MapasViewModel.factory(context))
    // Every emission of the view model's state recomposes this screen, and the map, banner and
    // list all read from the same snapshot.
    val state by vm.state.collectAsState()
    // Remembered, so the map card and the list share one repository across recompositions; both
    // use it only to format distances.
    val repo = remember { GimnasiosRepository() }
    // Set before the system dialog opens, so this composition asks for permission only once.
    var permisoSolicitado by remember { mutableStateOf(false) }

    // Either fine or coarse location counts as granted, so a user who allows only approximate
    // location still gets the map.
    val permisoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { resultado ->
        val concedido =
            resultado[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                resultado[Manifest.permission.ACCESS_COARSE_LOCATION] == true
        vm.onPermisoResultado(concedido)
    }

    // Runs once when the section enters composition. If a permission is already held, the view
    // model hears true without a prompt; otherwise the dialog opens once. When neither applies,
    // nothing happens and the placeholder stays.
    LaunchedEffect(Unit) {
        val yaTiene =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
        when {
            yaTiene -> vm.onPermisoResultado(true)
            !permisoSolicitado -> {
                permisoSolicitado = true
                permisoLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        if (state.permisoConcedido) {
            // Falls back to ubicacionParaMapa while the device location is still null, so the map
            // always has a centre to start from.
            MapaGimnasios(
                ubicacion = state.ubicacion ?: state.ubicacionParaMapa,
                gimnasios = state.gimnasiosFiltrados,
                seleccionado = state.gimnasioSeleccionado,
                fotoPersonalizada = fotoPersonalizada,
                repo = repo,
                onSeleccionar = vm::seleccionarGimnasio,
                onAbrirGoogle = { abrirGimnasioEnGoogle(context, it) }
            )
        } else {
            // Shown until the view model records a granted permission; no MapView is created in
            // this branch.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "Permite el acceso a la ubicación para ver el mapa.",
                    modifier = Modifier.padding(24.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // Drawn at z 2 above the map so the search field and status rows stay tappable over the
        // map view.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .zIndex(2f)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MapasCampoBusqueda(
                value = state.busqueda,
                onValueChange = vm::actualizarBusqueda,
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null
                )
            }
            if (state.cargando) {
                Spacer(Modifier.height(8.dp))
                MapasFilaCarga("Buscando gimnasios en 5 km...", Modifier.fillMaxWidth())
            }
            // The retry button calls back into the view model. It is disabled and relabelled while
            // a search is already running, so repeated taps start no extra loads.
            state.error?.let { err ->
                Spacer(Modifier.height(8.dp))
                MapasPanel(modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(
                            err,
                            color = MapasColores.textoSuave,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Spacer(Modifier.height(8.dp))
                        MapasBotonAccion(
                            texto = if (state.cargando) "Buscando..." else "Reintentar busqueda",
                            onClick = { vm.cargarUbicacionYGimnasios() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.cargando
                        )
                    }
                }
            }
        }

        // The bottom column shares the top column's z 2 and padding. It receives the same filtered
        // list and selection as the map, so a row tap and a marker tap end in the same selection.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .zIndex(2f)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ListaGimnasiosCercanos(
                expandida = state.listaExpandida,
                gimnasios = state.gimnasiosFiltrados,
                seleccionado = state.gimnasioSeleccionado,
                repo = repo,
                onAlternar = vm::alternarListaExpandida,
                onSeleccionar = vm::seleccionarGimnasio,
                onAbrirGoogle = { abrirGimnasioEnGoogle(context, it) }
            )
        }
    }
}

@Composable
private fun MapaGimnasios(
    ubicacion: UbicacionUsuario,
    gimnasios: List<GimnasioCercano>,
    seleccionado: GimnasioCercano?,
    fotoPersonalizada: Boolean,
    repo: GimnasiosRepository,
    onSeleccionar: (GimnasioCercano) -> Unit,
    onAbrirGoogle: (GimnasioCercano) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val density = LocalDensity.current
    // Filled in by the AndroidView factory and cleared on dispose. The effects below rely on a
    // null check to wait for the map.
    var mapaRef by remember { mutableStateOf<MapView?>(null) }
    // Screen pixel of the selected gym's marker inside the map. The card is shown only while this
    // is non-null.
    var anclaMarcadorPx by remember { mutableStateOf<IntOffset?>(null) }
    // Real card height taken from the last layout pass; zero means not yet measured.
    var altoTarjetaPx by remember { mutableStateOf(0) }
    // Remembered so the map listener is added once, even though the AndroidView update block runs
    // on every recomposition.
    var mapListenerRegistrado by remember { mutableStateOf(false) }
    // Holds the last user position the camera moved to as a "lat,lng" string, so a recomposition
    // with the same coordinates does not pull the camera back after the user has panned away.
    var ultimoCentroUsuario by remember { mutableStateOf<String?>(null) }

    // Keyed on fotoPersonalizada, so the user icon is rebuilt only when that flag changes.
    val iconoUsuario = remember(fotoPersonalizada) {
        MapMarcadores.iconoUbicacionUsuario(context, fotoPersonalizada)
    }
    val iconoGym = remember { MapMarcadores.iconoGimnasioLogoApp(context) }

    // Restarts when the map first becomes available, when the location changes or when the
    // selection changes. A restart cancels a pending delay, so a stale anchor from an earlier
    // selection is never written.
    LaunchedEffect(mapaRef, ubicacion.lat, ubicacion.lng, seleccionado?.id) {
        val mapa = mapaRef ?: return@LaunchedEffect
        if (seleccionado == null) {
            val ubic = GeoPoint(ubicacion.lat, ubicacion.lng)
            val centroKey = "${ubicacion.lat},${ubicacion.lng}"
            // For example, 19.43,-99.13 gives the key "19.43,-99.13". A repeat of the same key
            // skips the animation, while any new coordinate recentres at zoom 15.5 over 450 ms.
            if (ultimoCentroUsuario != centroKey) {
                mapa.controller.animateTo(ubic, 15.5, 450L)
                ultimoCentroUsuario = centroKey
            }
            // Without a selection there is nothing to anchor, which hides the card.
            anclaMarcadorPx = null
        } else {
            val destino = GeoPoint(seleccionado.lat, seleccionado.lng)
            mapa.controller.animateTo(destino, 16.5, 420L)
            // Waits 20 ms longer than the 420 ms animation, so the projection reflects the final
            // camera position before the marker pixel is read.
            delay(440L)
            anclaMarcadorPx = mapaRef?.let { pixelAnclaMarcador(it, seleccionado) }
        }
    }

    // Gives a new selection an anchor at once from the current projection, so the card appears
    // before the camera animation ends. The effect above then replaces it with the settled
    // position.
    LaunchedEffect(seleccionado?.id) {
        val mapa = mapaRef
        anclaMarcadorPx = if (mapa != null && seleccionado != null) {
            pixelAnclaMarcador(mapa, seleccionado)
        } else {
            null
        }
    }

    // Passes resume and pause on to the MapView, which needs them to start and stop its work. On
    // dispose it also pauses, detaches and drops the reference.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> mapaRef?.onResume()
                Lifecycle.Event.ON_PAUSE -> mapaRef?.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapaRef?.onPause()
            mapaRef?.onDetach()
            mapaRef = null
        }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // The map's size in pixels, used below to keep the card inside its bounds.
        val anchoMapaPx = with(density) { maxWidth.roundToPx() }
        val altoMapaPx = with(density) { maxHeight.roundToPx() }
        val margenContentPx = with(density) { 8.dp.roundToPx() }
        // The card is never placed higher than 88 dp from the map's top edge.
        val margenTopPx = with(density) { 88.dp.roundToPx() }
        // Lifts the card above the marker icon instead of covering it.
        val radioMarcadorPx = with(density) { 28.dp.roundToPx() }

        AndroidView(
            modifier = Modifier
                .fillMaxSize()
                .zIndex(0f),
            factory = { ctx ->
                MapView(ctx).apply {
                    setTileSource(TileSourceFactory.MAPNIK)
                    setMultiTouchControls(true)
                    minZoomLevel = 3.0
                    maxZoomLevel = 20.0
                    controller.setZoom(15.5)
                    controller.setCenter(GeoPoint(ubicacion.lat, ubicacion.lng))
                    setTilesScaledToDpi(true)
                    isHorizontalMapRepetitionEnabled = false
                    isVerticalMapRepetitionEnabled = false
                    // Limits panning to latitudes between -85 and 85 across the full longitude
                    // range, matching the disabled map repetition.
                    setScrollableAreaLimitDouble(org.osmdroid.util.BoundingBox(85.0, 180.0, -85.0, -180.0))
                    // Setting the reference changes a key of the first launched effect, which then
                    // centres on the user or the selection.
                    mapaRef = this
                }
            },
            onRelease = { view ->
                view.onPause()
                view.onDetach()
            },
            update = { mapa ->
                mapa.overlays.clear()
                mapa.overlays.add(
                    Marker(mapa).apply {
                        position = GeoPoint(ubicacion.lat, ubicacion.lng)
                        icon = iconoUsuario
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                    }
                )
                gimnasios.forEach { gym ->
                    mapa.overlays.add(
                        Marker(mapa).apply {
                            position = GeoPoint(gym.lat, gym.lng)
                            icon = iconoGym
                            // The bottom-centre anchor puts the tip of the gym icon on the
                            // coordinate, while the user icon stays centred.
                            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                            // Only the selected marker carries its gym, so the listener can find it later
                            relatedObject = if (gym.id == seleccionado?.id) gym else null
                            // Returning true consumes the tap; the selection reaches the view
                            // model through onSeleccionar.
                            setOnMarkerClickListener { _, _ ->
                                onSeleccionar(gym)
                                true
                            }
                        }
                    )
                }
                if (!mapListenerRegistrado) {
                    // Keeps the anchored card on the selected marker while the map moves
                    mapa.addMapListener(object : MapListener {
                        override fun onScroll(event: ScrollEvent?): Boolean = recolocarAncla()

                        override fun onZoom(event: ZoomEvent?): Boolean = recolocarAncla()

                        // Scans the current overlays on each scroll or zoom. Only the selected
                        // gym's marker has a GimnasioCercano in relatedObject, and the user marker
                        // has none. With no selection the anchor becomes null and the card
                        // disappears.
                        private fun recolocarAncla(): Boolean {
                            val gymSeleccionado = mapa.overlays
                                .filterIsInstance<Marker>()
                                .firstNotNullOfOrNull { it.relatedObject as? GimnasioCercano }
                            anclaMarcadorPx = gymSeleccionado?.let { pixelAnclaMarcador(mapa, it) }
                            return false
                        }
                    })
                    mapListenerRegistrado = true
                }
                mapa.invalidate()
            }
        )

        // Copied into a local val so the null check smart-casts for the arithmetic below.
        val anclaActual = anclaMarcadorPx
        if (seleccionado != null && anclaActual != null) {
            val anchoTarjetaPx = with(density) { 248.dp.roundToPx() }
            // Uses 112 dp until the card has been laid out once. After that the measured height
            // recomposes this block with the real value.
            val altoTarjetaEst = altoTarjetaPx.takeIf { it > 0 } ?: with(density) { 112.dp.roundToPx() }
            // Centres the card on the marker and clamps it inside the side margins. At density 3
            // on a 1080 px map, the card is 744 px and the margin 24 px, giving a range of 24 to
            // 312. An anchor at 540 gives 168, and an anchor at 1000 gives 628, which is clamped
            // to 312.
            val tarjetaOffsetX = (anclaActual.x - anchoTarjetaPx / 2)
                .coerceIn(
                    margenContentPx,
                    (anchoMapaPx - anchoTarjetaPx - margenContentPx).coerceAtLeast(margenContentPx)
                )
            // The upper bound never drops below the lower one on short maps
            val tarjetaOffsetY = (anclaActual.y - radioMarcadorPx - altoTarjetaEst)
                .coerceIn(
                    margenTopPx,
                    (altoMapaPx - altoTarjetaEst - margenContentPx).coerceAtLeast(margenTopPx)
                )

            TarjetaGimnasioAnclada(
                gimnasio = seleccionado,
                repo = repo,
                onAbrirGoogle = { onAbrirGoogle(seleccionado) },
                modifier = Modifier
                    .zIndex(5f)
                    .offset { IntOffset(tarjetaOffsetX, tarjetaOffsetY) }
                    .onGloballyPositioned { coords ->
                        altoTarjetaPx = coords.size.height
                    }
            )
        }

    }
}

/**
 * Uses the map's current projection, so the result is only correct after the camera has settled.
 * The pixel is relative to the MapView, the same space the card offset uses.
 */
internal fun pixelAnclaMarcador(mapa: MapView, gimnasio: GimnasioCercano): IntOffset {
    val point = Point()
    mapa.projection.toPixels(GeoPoint(gimnasio.lat, gimnasio.lng), point)
    return IntOffset(point.x, point.y)
}

@Composable
private fun TarjetaGimnasioAnclada(
    gimnasio: GimnasioCercano,
    repo: GimnasiosRepository,
    onAbrirGoogle: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The column centres the arrow under the panel. The offset maths above assumes a width of 248
    // dp.
    Column(
        modifier = modifier.widthIn(max = 252.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        MapasPanel(elevacion = 12.dp) {
            Column(
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_mapa_gimnasio),
                        contentDescription = null,
                        modifier = Modifier.size(38.dp),
                        contentScale = ContentScale.Fit
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        // Tapping the name opens the gym the same way as the button below it, and
                        // long names are cut after two lines.
                        Text(
                            modifier = Modifier.clickable(onClick = onAbrirGoogle),
                            text = gimnasio.nombre,
                            color = MapasColores.cyanSoft,
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            textDecoration = TextDecoration.Underline
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Filled.LocationOn,
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                                tint = MapasColores.cyan
                            )
                            Spacer(Modifier.width(3.dp))
                            // The distance text comes from the shared repository's formatter,
                            // applied to distanciaMetros.
                            Text(
                                repo.formatearDistancia(gimnasio.distanciaMetros),
                                color = MapasColores.textoSuave,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
                MapasBotonAccion(
                    texto = "Google Maps",
                    onClick = onAbrirGoogle,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
        // Drawn under the panel and centred, so the arrow points down at the marker.
        FlechaAnclaMapa(color = Color(0xFF132A4D))
    }
}

@Composable
private fun FlechaAnclaMapa(color: Color) {
    // The path runs from the top-left to the top-right corner and then to the bottom centre, which
    // makes a downward-pointing triangle.
    Canvas(modifier = Modifier.size(width = 18.dp, height = 9.dp)) {
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width, 0f)
            lineTo(size.width / 2f, size.height)
            close()
        }
        drawPath(path = path, color = color)
    }
}

@Composable
private fun ListaGimnasiosCercanos(
    expandida: Boolean,
    gimnasios: List<GimnasioCercano>,
    seleccionado: GimnasioCercano?,
    repo: GimnasiosRepository,
    onAlternar: () -> Unit,
    onSeleccionar: (GimnasioCercano) -> Unit,
    onAbrirGoogle: (GimnasioCercano) -> Unit
) {
    // animateContentSize smooths the change in height when the list opens or closes.
    MapasPanel(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
            // Both the whole header row and the icon button call onAlternar; the view model owns
            // the expanded flag.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onAlternar),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                MapasTituloSeccion(
                    titulo = "Gimnasios cercanos",
                    subtitulo = "Hasta 5 km · más cercano primero",
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = onAlternar) {
                    Icon(
                        imageVector = if (expandida) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowUp,
                        contentDescription = null,
                        tint = MapasColores.cyan
                    )
                }
            }

            if (expandida) {
                // An empty filtered list shows a message instead of an empty scroll area.
                if (gimnasios.isEmpty()) {
                    Text(
                        "Sin resultados en este radio.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MapasColores.textoSuave,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )
                } else {
                    // Capped at 220 dp, so a long list scrolls inside the panel instead of
                    // covering the map.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 220.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // A row counts as selected when its id matches the current selection's id,
                        // the same check the map uses for relatedObject.
                        items(gimnasios) { gym ->
                            ListaGimnasiosCercanosItem(
                                g = gym,
                                selected = gym.id == seleccionado?.id,
                                onSeleccionar = { onSeleccionar(gym) },
                                onAbrirGoogle = { onAbrirGoogle(gym) },
                                repo = repo,
                            )
                        }
                    }
                }
            }
        }
    }
}

private fun abrirGimnasioEnGoogle(context: Context, gimnasio: GimnasioCercano) {
    // The name is encoded, so spaces or parentheses in it cannot break the label part of the geo
    // query; "Gym Centro" becomes "Gym%20Centro".
    val nombre = Uri.encode(gimnasio.nombre)
    val geo = Uri.parse(
        "geo:${gimnasio.lat},${gimnasio.lng}?q=${gimnasio.lat},${gimnasio.lng}($nombre)"
    )
    val web = Uri.parse(
        "https://www.google.com/maps/search/?api=1&query=${gimnasio.lat},${gimnasio.lng}"
    )
    // Restricting the intent to the Google Maps package means startActivity throws when that app
    // is missing, which sends control to the web fallback.
    val intentMaps = Intent(Intent.ACTION_VIEW, geo).apply {
        setPackage("com.google.android.apps.maps")
    }
    try {
        context.startActivity(intentMaps)
    } catch (_: Exception) {
        context.startActivity(Intent(Intent.ACTION_VIEW, web))
    }
}
